// Stand-in for the host API; not the real library.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * The client's world: a view of a server level (same blocks and entities) in which the local
 * player stands in for its server player. Each tick it posts client-side EntityJoinLevelEvent /
 * EntityLeaveLevelEvent for entities that appeared or went, as the game's client does when the
 * server tells it.
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private LocalPlayer localPlayer;
    private final Map<Integer, Entity> seen = new LinkedHashMap<>();

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel, true);
        this.serverLevel = serverLevel;
    }

    public ServerLevel getServerLevel() { return serverLevel; }

    public void setLocalPlayer(LocalPlayer player) {
        this.localPlayer = player;
        tick();
    }

    /** Syncs the entities the client knows: join events for new ones, leave events for gone ones. */
    public void tick() {
        Map<Integer, Entity> now = new LinkedHashMap<>();
        for (Entity entity : getAllEntities()) {
            now.put(entity.m_19879_(), entity);
        }
        for (Entity entity : List.copyOf(seen.values())) {
            if (now.get(entity.m_19879_()) != entity) {
                seen.remove(entity.m_19879_());
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            }
        }
        for (Entity entity : now.values()) {
            if (seen.putIfAbsent(entity.m_19879_(), entity) == null) {
                MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
            }
        }
    }

    private Entity view(Entity entity) {
        return localPlayer != null && entity == localPlayer.getServerPlayer() ? localPlayer : entity;
    }

    @Override public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : super.getAllEntities()) {
            all.add(view(entity));
        }
        return all;
    }

    @Override public long m_46467_() { return serverLevel.m_46467_(); } // getGameTime

    public Iterable<Entity> m_104735_() { return getAllEntities(); } // entitiesForRendering

    @Override public Entity m_6815_(int id) { // getEntity(int)
        if (localPlayer != null && id == localPlayer.m_19879_()) {
            return localPlayer;
        }
        Entity entity = super.m_6815_(id);
        return entity == null ? null : view(entity);
    }

    @Override public Entity getEntity(UUID uuid) {
        Entity entity = super.getEntity(uuid);
        return entity == null ? null : view(entity);
    }

    @Override public List<? extends Player> players() {
        return getAllEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    /**
     * A null filter accepts every entity in this stub and in m_6443_, whereas the game's Level
     * calls the predicate unchecked and would throw.
     */
    @Override public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.m_20191_().intersects(area) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.m_20191_().intersects(area) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        }
        return out;
    }

    public boolean m_7232_(int chunkX, int chunkZ) { return m_46805_(new BlockPos(chunkX << 4, 0, chunkZ << 4)); } // hasChunk

    public LevelChunk m_6325_(int chunkX, int chunkZ) { return getChunk(chunkX, chunkZ); } // getChunk(int,int)
}
