// Stand-in for the host API; not the real library.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Returns true when the event ended cancelled. */
    boolean post(Event event);

    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);
}
