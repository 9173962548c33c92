/*
 * Steers projectiles toward Dead Eye target points on the server, after applying any guaranteed
 * hit when a projectile is registered. Projectiles arrive through onEntityJoin, capture or
 * register. These claim a pending target for the owner from DeadEyeShotContext and, when a marker
 * is attached, validate it through DeadEyeVolleyManager. The damage or target-block score is
 * applied at that moment, and a HomingShot is stored in the static SHOTS map under the
 * projectile's m_20148_ UUID. onServerTick then walks SHOTS once per tick, pointing each
 * projectile's velocity at its target and dropping finished entries. onServerStopped empties the
 * map.
 */
package com.tacz.deadeye.common;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.mixin.EntityKineticBulletInvoker;
import com.tacz.deadeye.network.MarkerData;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.config.util.HeadShotAABBConfigRead;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

public final class DeadEyeHomingManager {
    /**
     * Steering ends once the projectile's f_19797_ exceeds startTick by more than this. A shot
     * registered at 10 is dropped when the value reaches 211.
     */
    private static final int MAX_HOMING_TICKS = 200;
    /**
     * This is shared static state written by register and the tick handler. register overwrites
     * any entry with the same key, while onEntityJoin skips projectiles already present.
     */
    private static final Map<UUID, HomingShot> SHOTS = new HashMap<>();

    private DeadEyeHomingManager() {
    }

    /**
     * Returns early when the level's m_5776_ is true, the entity is not a Projectile, it is
     * already tracked, or its m_19749_ is not a LivingEntity. A claimed target is registered for
     * homing. Otherwise, a Player owner with active Dead Eye data only gets the projectile marked,
     * with no steering.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        if (SHOTS.containsKey(projectile.m_20148_())
                || !(projectile.m_19749_() instanceof LivingEntity owner)) {
            return;
        }
        // A null result means no target is pending for this owner, so the code falls through to
        // the active-player check.
        var requestedTarget = DeadEyeShotContext.claimProjectileTarget(owner);
        if (requestedTarget != null) {
            register(projectile, requestedTarget);
            return;
        }
        if (owner instanceof Player player) {
            boolean active = DeadEyeDataProvider.get(player).map(DeadEyeData::isActive).orElse(false);
            if (active) {
                DeadEyeShotContext.markProjectile(projectile);
            }
        }
    }

    /**
     * Follows the same claim-and-register path as onEntityJoin, but without the duplicate or side
     * checks. register repeats its own f_46443_ check.
     */
    public static void capture(Projectile projectile, LivingEntity owner) {
        var requestedTarget = DeadEyeShotContext.claimProjectileTarget(owner);
        if (requestedTarget != null) {
            register(projectile, requestedTarget);
        }
    }

    /**
     * Wraps a bare point with a null marker and null entity UUID. The overload below therefore
     * skips validation and guaranteed impact and only steers.
     */
    public static void register(Projectile projectile, Vec3 target) {
        register(projectile, new DeadEyeShotContext.ProjectileTarget(target, null, null));
    }

    /**
     * A null validated point aborts everything: the projectile is neither marked nor tracked. The
     * guaranteed impact happens here, once, at registration rather than on arrival.
     */
    public static void register(Projectile projectile, DeadEyeShotContext.ProjectileTarget requestedTarget) {
        if (projectile.m_9236_().f_46443_ || !finite(requestedTarget.point())) {
            return;
        }
        Vec3 target = requestedTarget.point();
        if (projectile.m_19749_() instanceof ServerPlayer player && requestedTarget.marker() != null) {
            target = DeadEyeVolleyManager.validateProjectileTarget(player, requestedTarget);
            if (target == null) {
                return;
            }
            var validatedTarget = new DeadEyeShotContext.ProjectileTarget(
                    target, requestedTarget.marker(), requestedTarget.entityUuid());
            applyGuaranteedImpact(player, projectile, validatedTarget);
            // The validated target keeps the original marker and entity UUID, so later ticks can
            // revalidate entity markers through it.
            requestedTarget = validatedTarget;
        }
        DeadEyeShotContext.markProjectile(projectile);
        SHOTS.put(projectile.m_20148_(), new HomingShot(projectile, requestedTarget, target, projectile.f_19797_));
    }

    /**
     * removeIf calls steerOrFinished on every entry and drops those returning true. Filtering on
     * side and START phase limits steering to one pass per server tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.START) {
            return;
        }
        SHOTS.values().removeIf(DeadEyeHomingManager::steerOrFinished);
    }

    /**
     * Returns true to drop the shot: when m_213877_ is true, when the tick budget is exceeded, or
     * when the projectile is within 0.18 of the target.
     */
    private static boolean steerOrFinished(HomingShot shot) {
        Projectile projectile = shot.projectile;
        if (projectile.m_213877_() || projectile.f_19797_ - shot.startTick > MAX_HOMING_TICKS) {
            return true;
        }
        Vec3 currentTarget = shot.point;
        // Entity markers are revalidated every tick so the point can follow the entity. A null
        // result keeps the last stored point instead of ending the shot.
        if (shot.target.marker() != null
                && shot.target.marker().type() == MarkerData.Type.ENTITY
                && projectile.m_19749_() instanceof ServerPlayer player) {
            Vec3 refreshed = DeadEyeVolleyManager.validateProjectileTarget(player, shot.target);
            if (refreshed != null) {
                currentTarget = refreshed;
                shot.point = refreshed;
            }
        }
        // For a projectile at (0,0,0) with target (3,4,0), distance is 5. At speed 1.2 the new
        // velocity is delta*1.2/5 = (0.72,0.96,0). At distance 0.3 the scale is min(1.2,0.3)/0.3 =
        // 1, so the velocity equals delta and reaches the target.
        Vec3 delta = currentTarget.m_82546_(projectile.m_20182_());
        double distance = delta.m_82553_();
        if (distance < 0.18D) {
            return true;
        }
        // A floor of 0.5 keeps slow or stalled projectiles moving. A velocity length of 0.1 is
        // treated as 0.5.
        double speed = Math.max(0.5D, projectile.m_20184_().m_82553_());
        projectile.m_20256_(delta.m_82490_(Math.min(speed, distance) / distance));
        projectile.f_19812_ = true;
        return false;
    }

    /**
     * For entity markers the entity is looked up by UUID through m_8791_. A missing UUID, a
     * non-living entity, or one whose m_6084_ is false ends the method with no damage. Any other
     * marker type goes to the target-block path.
     */
    private static void applyGuaranteedImpact(
            ServerPlayer player, Projectile projectile, DeadEyeShotContext.ProjectileTarget target) {
        MarkerData marker = target.marker();
        if (marker == null) {
            return;
        }
        if (marker.type() == MarkerData.Type.ENTITY) {
            Entity entity = target.entityUuid() == null
                    ? null
                    : player.m_284548_().m_8791_(target.entityUuid());
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                return;
            }
            if (projectile instanceof EntityKineticBullet bullet) {
                applyTaCZDamage(bullet, living, target.point());
            } else {
                applyVanillaProjectileDamage(projectile, player, living);
            }
        } else {
            applyTargetBlockScore(player, projectile, marker.blockPos(), target.point());
        }
    }

    /**
     * The headshot flag comes from isHeadshot. The bullet's own hit routine runs through the mixin
     * invoker inside applyGuaranteedDamage. Afterwards the bullet's explosion and ignite flags are
     * cleared.
     */
    private static void applyTaCZDamage(EntityKineticBullet bullet,
                                        LivingEntity target,
                                        Vec3 hitPoint) {
        boolean headshot = isHeadshot(target, hitPoint);
        TacHitResult hit = new TacHitResult(
                new EntityKineticBullet.EntityResult(target, hitPoint, headshot));
        EntityKineticBulletInvoker invoker = (EntityKineticBulletInvoker) bullet;
        DeadEyeShotContext.applyGuaranteedDamage(bullet, () -> invoker.taczDeadEye$invokeOnHitEntity(
                hit, bullet.m_20182_(), hitPoint));
        invoker.taczDeadEye$setExplosion(false);
        invoker.taczDeadEye$setIgniteEntity(false);
        invoker.taczDeadEye$setIgniteBlock(false);
    }

    /**
     * Tridents deal 8 plus the m_44833_ bonus of the player's m_21205_ item. Arrows use velocity
     * length times m_36789_, clamped to [0, Integer.MAX_VALUE] before m_14165_. Fireworks deal 5
     * plus 2 per explosion, so three explosions give 11. Any other projectile type returns without
     * damage.
     */
    private static void applyVanillaProjectileDamage(
            Projectile projectile, ServerPlayer player, LivingEntity target) {
        float damage;
        DamageSource source;
        if (projectile instanceof ThrownTrident trident) {
            ItemStack weapon = player.m_21205_();
            damage = 8.0F + EnchantmentHelper.m_44833_(weapon, target.m_6336_());
            source = projectile.m_269291_().m_269525_(trident, player);
        } else if (projectile instanceof AbstractArrow arrow) {
            double raw = arrow.m_20184_().m_82553_() * arrow.m_36789_();
            damage = Mth.m_14165_(Mth.m_14008_(raw, 0.0D, 2147483647.0D));
            if (arrow.m_36792_()) {
                // The bound passed to m_188503_ is half the damage plus 2. For damage 6 the bound
                // is 5.
                damage += player.m_217043_().m_188503_((int) damage / 2 + 2);
            }
            source = projectile.m_269291_().m_269418_(arrow, player);
        } else if (projectile instanceof FireworkRocketEntity firework) {
            int explosions = 0;
            ItemStack rocket = firework.m_7846_();
            if (rocket.m_41782_() && rocket.m_41783_().m_128425_("Fireworks", 10)) {
                explosions = rocket.m_41783_().m_128469_("Fireworks")
                        .m_128437_("Explosions", 10).size();
            }
            damage = 5.0F + explosions * 2.0F;
            source = projectile.m_269291_().m_268994_(firework, player);
        } else {
            return;
        }
        // The clamped value goes into a separate local so the lambda captures a final value.
        float finalDamage = Math.max(0.0F, damage);
        DeadEyeShotContext.applyGuaranteedDamage(projectile, () -> {
            target.f_19802_ = 0;
            target.m_6469_(source, finalDamage);
            if (projectile.m_6060_()) {
                target.m_20254_(5);
            }
        });
    }

    /**
     * Only scores a TargetBlock whose STAND property is true. The hit face is m_122424_ of the
     * block's FACING.
     */
    private static void applyTargetBlockScore(ServerPlayer player,
                                              Projectile projectile,
                                              BlockPos pos,
                                              Vec3 hitPoint) {
        BlockState state = player.m_284548_().m_8055_(pos);
        if (!(state.m_60734_() instanceof TargetBlock) || !state.m_61143_(TargetBlock.STAND)) {
            return;
        }
        BlockHitResult hit = new BlockHitResult(
                hitPoint,
                state.m_61143_(TargetBlock.FACING).m_122424_(),
                pos,
                false);
        DeadEyeShotContext.applyGuaranteedDamage(projectile, () -> {
            if (projectile instanceof EntityKineticBullet bullet) {
                AmmoHitBlockEvent event = new AmmoHitBlockEvent(
                        player.m_284548_(), hit, state, bullet);
                // Forge's post returns true when the event is cancelled. In that case the block's
                // m_60669_ callback is skipped for TaCZ bullets.
                if (!MinecraftForge.EVENT_BUS.post(event)) {
                    state.m_60669_(player.m_284548_(), state, hit, projectile);
                }
            } else {
                state.m_60669_(player.m_284548_(), state, hit, projectile);
                DeadEyeEvents.recordGuaranteedTargetHit(player);
            }
        });
        if (projectile instanceof EntityKineticBullet bullet) {
            EntityKineticBulletInvoker invoker = (EntityKineticBulletInvoker) bullet;
            invoker.taczDeadEye$setExplosion(false);
            invoker.taczDeadEye$setIgniteEntity(false);
            invoker.taczDeadEye$setIgniteBlock(false);
        }
    }

    /**
     * Coordinates are taken relative to the entity's m_20182_ position. A per-type AABB from
     * HeadShotAABBConfigRead takes priority. Otherwise the hit counts when local y lies strictly
     * within 0.25 of m_20192_; for m_20192_ = 1.62 that band is (1.37, 1.87).
     */
    private static boolean isHeadshot(LivingEntity target, Vec3 hitPoint) {
        Vec3 local = hitPoint.m_82546_(target.m_20182_());
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (entityId != null) {
            AABB configured = HeadShotAABBConfigRead.getAABB(entityId);
            if (configured != null) {
                return configured.m_82390_(local);
            }
        }
        return local.f_82480_ > target.m_20192_() - 0.25D
                && local.f_82480_ < target.m_20192_() + 0.25D;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SHOTS.clear();
    }

    /**
     * Any NaN or infinite coordinate makes register return without tracking the projectile.
     */
    private static boolean finite(Vec3 point) {
        return Double.isFinite(point.f_82479_)
                && Double.isFinite(point.f_82480_)
                && Double.isFinite(point.f_82481_);
    }

    /**
     * projectile, target and startTick are fixed at registration. point is mutable so refreshed
     * entity positions persist across ticks.
     */
    private static final class HomingShot {
        private final Projectile projectile;
        private final DeadEyeShotContext.ProjectileTarget target;
        private Vec3 point;
        private final int startTick;

        private HomingShot(Projectile projectile,
                           DeadEyeShotContext.ProjectileTarget target,
                           Vec3 point,
                           int startTick) {
            this.projectile = projectile;
            this.target = target;
            this.point = point;
            this.startTick = startTick;
        }
    }

}
