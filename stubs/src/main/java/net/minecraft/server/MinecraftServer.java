// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer {
    public ServerLevel m_129783_() { return null; } // overworld
    public boolean m_129792_() { return false; } // isSingleplayer
    public int m_129921_() { return 0; } // getTickCount
    public PlayerList m_6846_() { return null; } // getPlayerList
    public boolean m_6992_() { return false; } // isPublished
}
