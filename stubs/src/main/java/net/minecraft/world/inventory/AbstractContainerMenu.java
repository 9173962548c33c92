// Stand-in for the host API; not the real library.
package net.minecraft.world.inventory;

/** An open container view. */
public abstract class AbstractContainerMenu {
    private int broadcasts;

    /** Sends slot changes to the client. In one process the client shares the inventory, so this only counts. */
    public void m_38946_() { broadcasts++; } // broadcastChanges
    public int getBroadcastCount() { return broadcasts; }
}
