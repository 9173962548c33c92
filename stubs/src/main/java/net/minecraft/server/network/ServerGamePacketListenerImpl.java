// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public void m_9829_(Packet<?> p0) { } // send
}
