// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.inventory;


public abstract class AbstractContainerMenu {
    public void m_38946_() { } // broadcastChanges
}
