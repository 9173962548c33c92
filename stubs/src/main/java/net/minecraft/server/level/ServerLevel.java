// Stand-in for the host API; not the real library.
package net.minecraft.server.level;

import java.io.File;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server-side level: ticks its entities, owns its SavedData storage (dataDir). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    /** One tick: game time, then every entity (players included). */
    public void tick() {
        gameTime++;
        tickEntities();
    }

    @Override public MinecraftServer getServer() { return server; }
    public Entity m_8791_(UUID uuid) { return getEntity(uuid); } // getEntity(UUID)
    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage
    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public void setDefaultSpawnPos(BlockPos pos) { spawnPos = pos; }

    @Override public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }
}
