/*
 * Steers server-side projectiles toward Dead Eye target claims and applies their marked damage at
 * capture. A projectile is captured either when it joins a level or through capture and
 * captureShotgunPellet. trackProjectile resolves marker points, applies damage once through the
 * TaCZ, Superb or vanilla path, and records the projectile in a static map. At the start of each
 * server tick, every tracked projectile is re-aimed at its point, following a living entity
 * marker, until it arrives, is removed or ages out. ProjectileTargets capture flags keep a
 * projectile from being claimed twice.
 */
package com.tacz.deadeye.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.VolleyMarker;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_deadeye")
public final class ProjectileTracker
{
    /**
     * Ticks a tracked projectile may fly before tracking is dropped, measured from its f_19797_ at
     * registration.
     */
    private static final int MAX_PROJECTILE_AGE_TICKS = 200;
    /**
     * Keyed by projectile UUID. Entries leave through the tick pass or on server stop.
     */
    private static final Map<UUID, TrackedProjectile> TRACKED_PROJECTILES = new HashMap<>();

    private ProjectileTracker()
    {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event)
    {
        // Client-side levels, as reported by m_5776_, are ignored.
        if (event.getLevel().m_5776_())
        {
            return;
        }

        if (!(event.getEntity() instanceof Projectile projectile))
        {
            return;
        }

        // Projectiles that are already tracked, or flagged by captureShotgunPellet or
        // trackProjectile, are not claimed again.
        if (TRACKED_PROJECTILES.containsKey(projectile.m_20148_())
                || ProjectileTargets.isProjectileCaptureHandled(projectile))
        {
            return;
        }

        Entity owner = projectile.m_19749_();
        if (!(owner instanceof LivingEntity shooter))
        {
            return;
        }

        // A pending claim wins. Without one, a projectile from a player with active Dead Eye data
        // is only marked, not steered.
        ProjectileTargets.ProjectileTarget claim = ProjectileTargets.claimProjectileTarget(shooter);
        if (claim != null)
        {
            register(projectile, claim);
        }
        else if (shooter instanceof Player player && DeadEyeProvider.get(player)
                .map(DeadEyeData::isActive).orElse(false))
        {
            ProjectileTargets.markProjectile(projectile);
        }
    }

    public static void capture(Projectile projectile, LivingEntity shooter)
    {
        ProjectileTargets.ProjectileTarget claim = ProjectileTargets.claimProjectileTarget(shooter);
        if (claim != null)
        {
            register(projectile, claim);
        }
    }

    public static void captureShotgunPellet(Projectile projectile, LivingEntity shooter, boolean first)
    {
        // Every pellet is flagged so onEntityJoin skips it, but only the first pellet consumes a
        // claim. With eight pellets, one claim is used.
        ProjectileTargets.markProjectileCaptureHandled(projectile);
        if (!first)
        {
            return;
        }
        ProjectileTargets.ProjectileTarget claim = ProjectileTargets.claimProjectileTarget(shooter);
        if (claim != null)
        {
            // trackFlight is false, so the pellet gets marked damage but is never added to the
            // steering map.
            trackProjectile(projectile, claim, false);
        }
    }

    public static void register(Projectile projectile, Vec3 target)
    {
        // Wraps a bare point as a claim with no marker and no entity, so only steering happens.
        register(projectile, new ProjectileTargets.ProjectileTarget(target, null, null));
    }

    public static void register(Projectile projectile, ProjectileTargets.ProjectileTarget claim)
    {
        trackProjectile(projectile, claim, true);
    }

    private static void trackProjectile(Projectile projectile, ProjectileTargets.ProjectileTarget claim, boolean trackFlight)
    {
        // Client-side projectiles and points with NaN or infinite coordinates are rejected before
        // any flag is set.
        if (projectile.m_9236_().f_46443_ || !isFiniteVec(claim.point()))
        {
            return;
        }

        ProjectileTargets.markProjectileCaptureHandled(projectile);
        Vec3 aimPoint = claim.point();
        if (projectile.m_19749_() instanceof ServerPlayer shooter && claim.marker() != null)
        {
            // Marker points are resolved only for a ServerPlayer shooter. A null point ends the
            // capture with no damage and no steering.
            aimPoint = DeadEyeUtil.resolveMarkerPoint(shooter, claim);
            if (aimPoint == null)
            {
                return;
            }

            // The rebuilt claim carries the resolved point, keeps the marker, entity and
            // finishing-shot data, and is used for both the damage and the stored flight.
            ProjectileTargets.ProjectileTarget initialClaim = new ProjectileTargets.ProjectileTarget(
                    aimPoint,
                    claim.marker(),
                    claim.entityUuid(),
                    claim.finishingShot());
            // Damage is applied at capture time, before the projectile reaches the target.
            applyMarkedDamage(shooter, projectile, initialClaim);
            claim = initialClaim;
        }

        if (trackFlight)
        {
            // The current f_19797_ is stored as spawnTick for the age limit.
            TRACKED_PROJECTILES.put(projectile.m_20148_(), new TrackedProjectile(
                    projectile,
                    claim,
                    aimPoint,
                    projectile.f_19797_
            ));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Runs at START, before the END-phase work in PlayerDeadEyeHooks.
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.START)
        {
            return;
        }

        // removeIf drops each entry for which tickTrackedProjectile returns true.
        TRACKED_PROJECTILES.values().removeIf(ProjectileTracker::tickTrackedProjectile);
    }

    private static boolean tickTrackedProjectile(TrackedProjectile tracked)
    {
        Projectile projectile = tracked.projectile;
        // Tracking ends when m_213877_ holds or more than 200 ticks have passed since
        // registration. The projectile itself is left alone in that case.
        if (projectile.m_213877_() || projectile.f_19797_ - tracked.spawnTick > MAX_PROJECTILE_AGE_TICKS)
        {
            return true;
        }

        Vec3 target = tracked.aimPoint;
        // For living entity markers, the aim point follows the target each tick. If the target
        // cannot be resolved, the last known point is kept.
        if (tracked.claim.marker() != null
                && tracked.claim.marker().type() == VolleyMarker.MarkerType.ENTITY
                && projectile.m_19749_() instanceof ServerPlayer shooter)
        {
            Vec3 liveTarget = resolveMarkerPoint(shooter, tracked.claim);
            if (liveTarget != null)
            {
                target = liveTarget;
                tracked.aimPoint = liveTarget;
            }
        }

        Vec3 delta = target.m_82546_(projectile.m_20182_());
        double distance = delta.m_82553_();
        // Within 0.18 blocks, tracking ends, so the projectile never circles the point. It is
        // discarded unless it is a trident, which flies on to be picked up or to return.
        if (distance < 0.18)
        {
            if (!(projectile instanceof ThrownTrident))
            {
                projectile.m_146870_();
            }
            return true;
        }

        double currentSpeed = projectile.m_20184_().m_82553_();
        // The step is the current speed, raised to at least 0.5 and capped at the remaining
        // distance, so it never overshoots. Speed 3 at distance 2 gives a step of 2 that lands on
        // the point; speed 0.2 at distance 10 gives 0.5.
        double speed = Math.min(Math.max(0.5, currentSpeed), distance);
        projectile.m_20256_(delta.m_82490_(speed / distance));
        projectile.f_19812_ = true;
        return false;
    }

    private static Vec3 resolveMarkerPoint(ServerPlayer shooter, ProjectileTargets.ProjectileTarget claim)
    {
        VolleyMarker marker = claim.marker();
        // Returns null without a marker or entity UUID, or when the marker's entity id no longer
        // maps to a LivingEntity with the claimed UUID, so a different entity is never aimed at.
        if (marker == null || claim.entityUuid() == null)
        {
            return null;
        }
        if (!(shooter.m_284548_().m_6815_(marker.entityId()) instanceof LivingEntity entity)
                || !claim.entityUuid().equals(entity.m_20148_()))
        {
            return null;
        }
        return marker.pointIn(entity.m_20191_());
    }

    private static void applyMarkedDamage(ServerPlayer shooter, Projectile projectile, ProjectileTargets.ProjectileTarget claim)
    {
        VolleyMarker marker = claim.marker();
        if (marker == null)
        {
            return;
        }
        // Entity markers damage only a living target found by UUID, and the route depends on the
        // projectile kind.
        if (marker.type() == VolleyMarker.MarkerType.ENTITY)
        {
            Entity candidate = claim.entityUuid() == null
                    ? null
                    : shooter.m_284548_().m_8791_(claim.entityUuid());
            if (!(candidate instanceof LivingEntity target) || !target.m_6084_())
            {
                return;
            }
            if (OptionalIntegrations.isTaCZProjectile(projectile))
            {
                ProjectileHitHandler.applyDamage(projectile, target, claim);
            }
            else if (OptionalIntegrations.isSuperbProjectile(projectile))
            {
                SuperbProjectileBridge.tryApplyNativeImpact(projectile, target, claim);
            }
            else
            {
                applyVanillaDamage(projectile, shooter, target, claim);
            }
        }
        else if (OptionalIntegrations.isTaCZLoaded())
        {
            ProjectileHitHandler.applyTargetBlockScore(shooter, projectile, marker.blockPos(), claim.point());
        }
    }

    private static void applyVanillaDamage(Projectile projectile, ServerPlayer shooter, LivingEntity target,
                                           ProjectileTargets.ProjectileTarget claim)
    {
        float baseDamage;
        DamageSource damageSource;
        if (projectile instanceof ThrownTrident trident)
        {
            // Trident damage is 8 plus the EnchantmentHelper bonus from shooter.m_21205_() against
            // the target's m_6336_ value.
            baseDamage = 8.0F + EnchantmentHelper.m_44833_(shooter.m_21205_(), target.m_6336_());
            damageSource = projectile.m_269291_().m_269525_(trident, shooter);
        }
        else if (projectile instanceof AbstractArrow arrow)
        {
            // Arrow damage is the velocity length times m_36789_, clamped to the int range. For
            // example, length 3 and m_36789_ 2 give 6, and when m_36792_ holds, a random extra
            // bounded by 6/2+2 = 5 is added.
            baseDamage = Mth.m_14165_(Mth.m_14008_(arrow.m_20184_().m_82553_() * arrow.m_36789_(), 0.0D, 2.147483647E9D));
            if (arrow.m_36792_())
            {
                baseDamage += shooter.m_217043_().m_188503_((int) baseDamage / 2 + 2);
            }
            damageSource = projectile.m_269291_().m_269418_(arrow, shooter);
        }
        else if (projectile instanceof FireworkRocketEntity firework)
        {
            int explosionCount = 0;
            ItemStack stack = firework.m_7846_();
            if (stack.m_41782_() && stack.m_41783_().m_128425_("Fireworks", Tag.TAG_COMPOUND))
            {
                // Firework damage is 5 plus 2 per Explosions entry, so three explosions give 11
                // and no Fireworks tag gives 5.
                explosionCount = stack.m_41783_().m_128469_("Fireworks").m_128437_("Explosions", Tag.TAG_COMPOUND).size();
            }
            baseDamage = 5.0F + explosionCount * 2.0F;
            damageSource = projectile.m_269291_().m_268994_(firework, shooter);
        }
        else
        {
            // Other projectile types get no vanilla damage.
            return;
        }

        // The damage is floored at zero and applied through
        // ProjectileTargets.applyGuaranteedDamage. f_19802_ is reset to 0 before m_6469_, and
        // m_20254_(5) is called when m_6060_ holds.
        float damage = Math.max(0.0F, baseDamage);
        ProjectileTargets.applyGuaranteedDamage(projectile, claim, () -> {
            target.f_19802_ = 0;
            target.m_6469_(damageSource, damage);
            if (projectile.m_6060_())
            {
                target.m_20254_(5);
            }
        });
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event)
    {
        // Clears the static map so no projectile references carry over to a later server in the
        // same process.
        TRACKED_PROJECTILES.clear();
    }

    private static boolean isFiniteVec(Vec3 vec)
    {
        // Rejects a claim point whose coordinates include NaN or infinity.
        return Double.isFinite(vec.f_82479_) && Double.isFinite(vec.f_82480_) && Double.isFinite(vec.f_82481_);
    }

    /**
     * Per-projectile steering state. Only aimPoint changes, following a moving entity marker.
     */
    private static final class TrackedProjectile
    {
        private final Projectile projectile;
        private final ProjectileTargets.ProjectileTarget claim;
        private Vec3 aimPoint;
        private final int spawnTick;

        private TrackedProjectile(Projectile projectile, ProjectileTargets.ProjectileTarget claim, Vec3 aimPoint, int spawnTick)
        {
            this.projectile = projectile;
            this.claim = claim;
            this.aimPoint = aimPoint;
            this.spawnTick = spawnTick;
        }
    }
}
