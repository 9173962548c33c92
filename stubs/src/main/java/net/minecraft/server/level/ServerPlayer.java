// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_; // connection
    public ServerLevel m_284548_() { return null; } // serverLevel
}
