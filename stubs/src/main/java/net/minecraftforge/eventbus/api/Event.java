// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.eventbus.api;


public class Event {
    public void setCanceled(boolean p0) { }
}
