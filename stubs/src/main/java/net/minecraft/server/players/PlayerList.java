// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public ServerPlayer m_11259_(UUID p0) { return null; } // getPlayer(UUID)
    public List<ServerPlayer> m_11314_() { return null; } // getPlayers
}
