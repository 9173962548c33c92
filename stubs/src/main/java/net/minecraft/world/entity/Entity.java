// Stand-in for the host API; not the real library.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/** Anything in a level: id, UUID, position, rotation, motion, box, age, removal. */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    protected final RandomSource random = RandomSource.m_216327_();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float f_19859_; // yRotO
    public float f_19860_; // xRotO
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    protected boolean onGround;
    public int f_19797_; // tickCount
    public int f_19802_; // invulnerableTime
    public boolean f_19812_; // hasImpulse
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
        gatherCapabilities();
    }

    /** One game tick: remember the old position and rotation, age, burn down fire. */
    public void tick() {
        xo = x; yo = y; zo = z;
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // --- position, rotation, motion
    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = type.getWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }
    public void setPos(Vec3 p) { setPos(p.f_82479_, p.f_82480_, p.f_82481_); }
    /** Places the entity with no interpolation from an old position (Mojang: moveTo). */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        this.yRot = f_19859_ = yRot;
        this.xRot = f_19860_ = xRot;
    }
    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position
    public double m_20185_() { return x; } // getX
    public double m_20186_() { return y; } // getY
    public double m_20189_() { return z; } // getZ
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); } // blockPosition
    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot
    public void m_146922_(float v) { yRot = v; } // setYRot
    public void m_146926_(float v) { xRot = v; } // setXRot
    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement
    public void m_20256_(Vec3 v) { deltaMovement = v; } // setDeltaMovement
    public boolean m_20096_() { return onGround; } // onGround
    public void setOnGround(boolean v) { onGround = v; }
    public AABB m_20191_() { return bb; } // getBoundingBox
    public float m_20206_() { return type.getHeight(); } // getBbHeight
    public float getBbWidth() { return type.getWidth(); }
    public float m_20192_() { return type.getEyeHeight(); } // getEyeHeight
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); } // getEyePosition
    public Vec3 m_20299_(float partial) { // getEyePosition(partial): between the last and the current tick
        return new Vec3(Mth.lerp(partial, xo, x), Mth.lerp(partial, yo, y) + m_20192_(), Mth.lerp(partial, zo, z));
    }
    public Vec3 m_20252_(float partial) { // getViewVector
        return partial == 1.0F ? calculateViewVector(xRot, yRot)
                : calculateViewVector(Mth.m_14179_(partial, f_19860_, xRot), Mth.m_14179_(partial, f_19859_, yRot));
    }
    /** The unit look vector for a pitch and yaw in degrees (yaw 0 = +z, pitch 90 = down). */
    public static Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F), yaw = -yRot * ((float) Math.PI / 180F);
        float cy = Mth.m_14089_(yaw), sy = Mth.m_14031_(yaw), cp = Mth.m_14089_(pitch), sp = Mth.m_14031_(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    // --- identity
    public int m_19879_() { return id; } // getId
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; } // getUUID
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; } // getType
    public Component m_7755_() { return type.m_20676_(); } // getName
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    public String m_6302_() { return uuid.toString(); } // getScoreboardName
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    public void setPersistentData(CompoundTag tag) { persistentData = tag; }

    // --- world
    public Level m_9236_() { return level == null ? null : level.sideView(); } // level
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.getServer(); } // getServer
    public RandomSource m_217043_() { return random; } // getRandom
    public DamageSources m_269291_() { return level.damageSources(); } // damageSources
    public Entity m_20202_() { return vehicle; } // getVehicle
    /** Gets in (Mojang: startRiding): the vehicle's next free place is this entity's seat. */
    public boolean startRiding(Entity vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public void m_213846_(Component message) { } // sendSystemMessage (only players keep them)

    // --- state
    public boolean m_213877_() { return removalReason != null; } // isRemoved
    public RemovalReason getRemovalReason() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); } // isAlive
    public boolean m_5833_() { return false; } // isSpectator
    public boolean m_6097_() { return true; } // isAttackable
    public boolean isPickable() { return false; }
    public boolean canBeHitByProjectile() { return m_6084_() && isPickable(); }
    public boolean m_7307_(Entity other) { return false; } // isAlliedTo (no teams here)
    public boolean m_6469_(DamageSource source, float amount) { return false; } // hurt
    /** A player right-clicks this entity (Mojang: interact); nothing happens by default. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); } // setSecondsOnFire
    public boolean m_6060_() { return remainingFireTicks > 0; } // isOnFire

    /** Removes the entity from its level; capabilities are invalidated unless it only changes dimension. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level != null) level.entityRemoved(this);
        if (reason != RemovalReason.CHANGED_DIMENSION) invalidateCaps();
    }
    public void m_146870_() { remove(RemovalReason.DISCARDED); } // discard
    public void unsetRemoved() { removalReason = null; }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id=" + id + ", " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
