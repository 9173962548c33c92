// Stand-in for the host API; not the real library.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Tells the client which hotbar slot is selected. */
public class ClientboundSetCarriedItemPacket implements Packet<Object> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) { this.slot = slot; }

    public int getSlot() { return slot; }
}
