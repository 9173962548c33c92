// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.eventbus.api;


public interface IEventBus {
    boolean post(Event p0);
    void register(Object p0);
}
