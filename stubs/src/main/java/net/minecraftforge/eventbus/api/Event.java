// Stand-in for the host API; not the real library.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on a bus. Any event may be cancelled here. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean canceled) { this.canceled = canceled; }
}
