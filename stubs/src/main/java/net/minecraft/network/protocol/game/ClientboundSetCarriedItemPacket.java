// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetCarriedItemPacket implements Packet<Object> {
    public ClientboundSetCarriedItemPacket(int p0) { }
    public ClientboundSetCarriedItemPacket() { }
}
