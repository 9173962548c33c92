// Stand-in for the host API; not the real library.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/** A world: entities (by id and UUID), a block map (absent = air) with block entities, game time. */
public abstract class Level implements BlockGetter {
    public static final ResourceLocation DIMENSION_REGISTRY = new ResourceLocation("minecraft", "dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "the_nether"));
    public static final int MIN_Y = -64, MAX_Y = 320;

    public final boolean f_46443_; // isClientSide
    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities;
    private final Map<UUID, Entity> entitiesByUuid;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final DamageSources damageSources = new DamageSources();
    protected final RandomSource random = RandomSource.m_216327_();
    protected long gameTime;
    /** The client's view of this level; entities answer it as their level while client code runs. */
    private Level clientView;
    private static boolean clientCodeRunning;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.entities = new LinkedHashMap<>();
        this.entitiesByUuid = new LinkedHashMap<>();
        this.blocks = new LinkedHashMap<>();
        this.blockEntities = new LinkedHashMap<>();
    }

    /** A level that sees the same entities and blocks as another (a client view of a server level). */
    protected Level(Level shared, boolean clientSide) {
        this.dimension = shared.dimension;
        this.f_46443_ = clientSide;
        this.entities = shared.entities;
        this.entitiesByUuid = shared.entitiesByUuid;
        this.blocks = shared.blocks;
        this.blockEntities = shared.blockEntities;
        shared.clientView = this;
    }

    /**
     * Runs work as one side's code. Both sides share one thread and one set of entities here, so
     * this is what tells an entity which of the two levels it is in for the caller.
     */
    public static void runOnSide(boolean client, Runnable work) {
        boolean previous = clientCodeRunning;
        clientCodeRunning = client;
        try {
            work.run();
        } finally {
            clientCodeRunning = previous;
        }
    }

    /** This level as the running side sees it. */
    public Level sideView() { return clientCodeRunning && clientView != null ? clientView : this; }

    public boolean m_5776_() { return f_46443_; } // isClientSide
    public ResourceKey<Level> m_46472_() { return dimension; } // dimension
    public long m_46467_() { return gameTime; } // getGameTime
    public MinecraftServer getServer() { return null; }
    public DamageSources damageSources() { return damageSources; }
    public RandomSource getRandom() { return random; }

    // --- entities
    /** Adds the entity unless an EntityJoinLevelEvent handler cancels. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) return false;
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }
    /** Called by Entity.remove: drops it and posts EntityLeaveLevelEvent. */
    public void entityRemoved(Entity entity) {
        if (entities.remove(entity.m_19879_(), entity)) {
            entitiesByUuid.remove(entity.m_20148_(), entity);
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }
    public Entity m_6815_(int id) { return entities.get(id); } // getEntity(int)
    public Entity getEntity(UUID uuid) { return entitiesByUuid.get(uuid); }
    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }
    public List<? extends Player> players() {
        return entities.values().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }
    /** Entities (other than except) whose box intersects the area and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.m_20191_().intersects(area) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.m_20191_().intersects(area) && (filter == null || filter.test(type.cast(e)))) out.add(type.cast(e));
        }
        return out;
    }
    /** One tick of every entity present at its start. */
    protected void tickEntities() {
        for (Entity e : getAllEntities()) {
            if (!e.m_213877_()) e.tick();
        }
    }

    // --- blocks
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); } // getBlockState
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); } // getBlockEntity
    /** Places the state; a block entity the block asks for replaces the old one. */
    public void setBlock(BlockPos pos, BlockState state) {
        pos = pos.m_7949_();
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        blockEntities.remove(pos);
        BlockEntity be = state.m_60734_().newBlockEntity(pos, state);
        if (be != null) setBlockEntity(be);
    }
    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.m_58899_(), be);
    }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public LevelChunk getChunk(int chunkX, int chunkZ) { return new LevelChunk(this, chunkX, chunkZ); }
    public boolean m_46739_(BlockPos pos) { // isInWorldBounds
        return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y
                && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }
    public boolean m_46805_(BlockPos pos) { return m_46739_(pos); } // hasChunkAt: every chunk in bounds is loaded here
}
