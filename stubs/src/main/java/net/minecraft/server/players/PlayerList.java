// Stand-in for the host API; not the real library.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players online: joining (with saved data), leaving (saved), respawning, ops. */
public class PlayerList {
    private final MinecraftServer server;
    private final File playerDataDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server, File playerDataDir) {
        this.server = server;
        this.playerDataDir = playerDataDir;
    }

    /** Logs a player in by name (offline UUID), with its saved data, into the overworld spawn. */
    public ServerPlayer placeNewPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        File file = dataFile(player);
        if (file.exists()) {
            try {
                player.loadData(NbtIo.readCompressed(file));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load player data " + file, e);
            }
        }
        moveToSpawn(player, level);
        players.add(player);
        level.addFreshEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs the player out: PlayerLoggedOutEvent, save, removal (which invalidates its capabilities). */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * Replaces the player by a new one with the same UUID and id, at the overworld spawn (after death,
     * or with keepEverything when coming back from the End). The old one is removed first (its
     * capabilities invalidated), then Clone and PlayerRespawnEvent are posted.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.f_8906_ = old.f_8906_;
        player.f_8906_.player = player;
        player.restoreFrom(old, keepEverything);
        player.setId(old.m_19879_());
        moveToSpawn(player, level);
        level.addFreshEntity(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    /** Writes the player's data to world/playerdata/<uuid>.dat. */
    public void save(ServerPlayer player) {
        try {
            NbtIo.writeCompressed(player.saveData(), dataFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data for " + player.m_6302_(), e);
        }
    }

    public void op(ServerPlayer player) { ops.add(player.m_20148_()); }
    public void deop(ServerPlayer player) { ops.remove(player.m_20148_()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers
    public ServerPlayer m_11259_(UUID id) { // getPlayer(UUID)
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public ServerPlayer m_11255_(String name) { // getPlayerByName
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    private File dataFile(ServerPlayer player) { return new File(playerDataDir, player.m_20148_() + ".dat"); }

    private static void moveToSpawn(ServerPlayer player, ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
    }
}
