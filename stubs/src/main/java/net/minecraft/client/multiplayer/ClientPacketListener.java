// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.multiplayer;


public class ClientPacketListener {
    public void m_246175_(String p0) { } // sendChat
}
