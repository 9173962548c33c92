/*
 * Carries Dead Eye shot information from the code that fires to the code that spawns and damages
 * projectiles, in two ways. A thread-local ShotState exists only while an executeWith call runs;
 * it holds the shooter's UUID and an ordered list of targets, and claimProjectileTarget hands
 * these out one per call. ARMED_SHOTS is a shared concurrent map from shooter UUID to a single
 * expiring target, and it is used when no executing target remains. Projectiles are flagged
 * through their persistent data, and a second thread-local marks which projectile is currently
 * inside applyGuaranteedDamage.
 */
package com.tacz.deadeye.common;

import com.tacz.deadeye.network.MarkerData;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class DeadEyeShotContext {
    /**
     * Upper bound on how far in the future an armed target may expire; armPrecision clamps longer
     * requests to now plus this.
     */
    private static final long MAX_PRECISION_WINDOW_MILLIS = 10_000L;
    private static final String DEAD_EYE_PROJECTILE_TAG = "tacz_deadeye_shot";
    private static final String GUARANTEED_DAMAGE_APPLIED_TAG = "tacz_deadeye_guaranteed_damage_applied";
    private static final ThreadLocal<ShotState> EXECUTING = new ThreadLocal<>();
    private static final ThreadLocal<UUID> APPLYING_GUARANTEED_DAMAGE = new ThreadLocal<>();
    /**
     * Keyed by shooter UUID. Unlike the thread-locals, entries are seen by every thread. They last
     * until they expire and are swept, are cleared, or are replaced by armPrecision.
     */
    private static final Map<UUID, ArmedShot> ARMED_SHOTS = new ConcurrentHashMap<>();

    private DeadEyeShotContext() {
    }

    public static <T> T execute(LivingEntity shooter, Supplier<T> action) {
        return executeAt(shooter, null, action);
    }

    public static <T> T executeAt(LivingEntity shooter, @Nullable Vec3 target, Supplier<T> action) {
        return executeWithTargets(shooter, target == null ? List.of() : List.of(target), action);
    }

    public static <T> T executeWithTargets(LivingEntity shooter, List<Vec3> targets, Supplier<T> action) {
        // Plain points get no marker and no entity UUID. With an empty list, nextTarget returns
        // null at once, so claimProjectileTarget falls back to the armed shot.
        List<ProjectileTarget> wrapped = targets.stream().map(point -> new ProjectileTarget(point, null, null)).toList();
        return executeWithProjectileTargets(shooter, wrapped, action);
    }

    public static <T> T executeAtProjectileTarget(LivingEntity shooter, ProjectileTarget target, Supplier<T> action) {
        return executeWithProjectileTargets(shooter, List.of(target), action);
    }

    public static <T> T executeWithProjectileTargets(LivingEntity shooter, List<ProjectileTarget> targets, Supplier<T> action) {
        // The outer state is saved so that a nested call gets its own target list. The outer list
        // resumes afterwards with its cursor where it was.
        ShotState previous = EXECUTING.get();
        EXECUTING.set(new ShotState(shooter.m_20148_(), targets));
        try {
            return action.get();
        } finally {
            // Removing rather than storing null leaves the thread-local empty once the outermost
            // call has finished.
            if (previous == null) {
                EXECUTING.remove();
            } else {
                EXECUTING.set(previous);
            }
        }
    }

    public static void execute(LivingEntity shooter, Runnable action) {
        execute(shooter, () -> {
            action.run();
            return null;
        });
    }

    public static boolean isExecuting(LivingEntity shooter) {
        ShotState executing = EXECUTING.get();
        return executing != null && executing.shooterId.equals(shooter.m_20148_());
    }

    public static boolean isExecuting() {
        return EXECUTING.get() != null;
    }

    public static void armPrecision(LivingEntity shooter, Vec3 target, long expiresAtMillis) {
        armPrecision(shooter, new ProjectileTarget(target, null, null), expiresAtMillis);
    }

    public static void armPrecision(LivingEntity shooter, ProjectileTarget target, long expiresAtMillis) {
        long now = System.currentTimeMillis();
        // Clamps the expiry into [now, now + 10 s]; a time in the past becomes now. E.g. with
        // now=1000 and a request for 50000, the stored expiry is 11000.
        long capped = Math.max(now, Math.min(expiresAtMillis, now + MAX_PRECISION_WINDOW_MILLIS));
        // compute makes the read-and-replace atomic for each shooter. A new target replaces the
        // current one only if its capped expiry is the same or later, so a shorter request never
        // cuts an existing window short, and in that case its target is dropped.
        ARMED_SHOTS.compute(shooter.m_20148_(), (ignored, current) -> current == null || capped >= current.expiresAt
                ? new ArmedShot(target, capped)
                : current);
    }

    public static boolean shouldForceSpread(LivingEntity shooter) {
        UUID id = shooter.m_20148_();
        ArmedShot armed = ARMED_SHOTS.get(id);
        if (armed == null) {
            return false;
        }
        // Expired entries are removed lazily here. remove(id, armed) deletes only this exact
        // entry, so a newer one armed concurrently survives.
        if (armed.expiresAt < System.currentTimeMillis()) {
            ARMED_SHOTS.remove(id, armed);
            return false;
        }
        return true;
    }

    @Nullable
    public static ProjectileTarget claimProjectileTarget(LivingEntity shooter) {
        // Executing targets come first and are consumed in order. With two targets, the first two
        // calls return them and the third falls through to the armed shot.
        ShotState executing = EXECUTING.get();
        if (executing != null && executing.shooterId.equals(shooter.m_20148_())) {
            ProjectileTarget target = executing.nextTarget();
            if (target != null) {
                return target;
            }
        }
        ArmedShot armed = ARMED_SHOTS.get(shooter.m_20148_());
        if (armed == null) {
            return null;
        }
        if (armed.expiresAt < System.currentTimeMillis()) {
            ARMED_SHOTS.remove(shooter.m_20148_(), armed);
            return null;
        }
        // The armed target is not consumed, so every call until expiry returns the same target.
        return armed.target;
    }

    @Nullable
    public static Vec3 projectileTarget(LivingEntity shooter) {
        ProjectileTarget target = claimProjectileTarget(shooter);
        return target == null ? null : target.point();
    }

    public static void markProjectile(Entity projectile) {
        projectile.getPersistentData().m_128379_(DEAD_EYE_PROJECTILE_TAG, true);
    }

    public static boolean isDeadEyeProjectile(@Nullable Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(DEAD_EYE_PROJECTILE_TAG);
    }

    /**
     * The applied flag is set before action runs, so it stays even if action throws. Afterwards
     * the thread-local is restored to any outer projectile.
     */
    public static void applyGuaranteedDamage(Entity projectile, Runnable action) {
        markProjectile(projectile);
        projectile.getPersistentData().m_128379_(GUARANTEED_DAMAGE_APPLIED_TAG, true);
        UUID previous = APPLYING_GUARANTEED_DAMAGE.get();
        APPLYING_GUARANTEED_DAMAGE.set(projectile.m_20148_());
        try {
            action.run();
        } finally {
            if (previous == null) {
                APPLYING_GUARANTEED_DAMAGE.remove();
            } else {
                APPLYING_GUARANTEED_DAMAGE.set(previous);
            }
        }
    }

    public static boolean hasGuaranteedDamageApplied(@Nullable Entity projectile) {
        return projectile != null && projectile.getPersistentData().m_128471_(GUARANTEED_DAMAGE_APPLIED_TAG);
    }

    public static boolean isApplyingGuaranteedDamage(@Nullable Entity projectile) {
        // True only on the thread running applyGuaranteedDamage for this same projectile, compared
        // by UUID.
        return projectile != null && projectile.m_20148_().equals(APPLYING_GUARANTEED_DAMAGE.get());
    }

    /**
     * Drops only the armed shot; an executing state on the current thread is left as it is.
     */
    public static void clear(LivingEntity shooter) {
        ARMED_SHOTS.remove(shooter.m_20148_());
    }

    public static void cleanup() {
        long now = System.currentTimeMillis();
        // Sweeps expired entries that no claim has touched. An entry whose expiresAt equals now is
        // kept, which matches the strict less-than checks elsewhere.
        ARMED_SHOTS.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
    }

    public static void clearAll() {
        ARMED_SHOTS.clear();
        // These clear the thread-locals only for the calling thread; values set on other threads
        // remain.
        EXECUTING.remove();
        APPLYING_GUARANTEED_DAMAGE.remove();
    }

    private record ArmedShot(ProjectileTarget target, long expiresAt) {
    }

    /**
     * point is required; marker and entityUuid stay null for targets built from bare positions.
     */
    public record ProjectileTarget(Vec3 point, @Nullable MarkerData marker, @Nullable UUID entityUuid) {
        public ProjectileTarget {
            if (point == null) {
                throw new IllegalArgumentException("projectile target point is required");
            }
        }
    }

    private static final class ShotState {
        private final UUID shooterId;
        private final List<ProjectileTarget> targets;
        private int nextTarget;

        private ShotState(UUID shooterId, List<ProjectileTarget> targets) {
            this.shooterId = shooterId;
            // The copy fixes the targets when the shot starts, so later changes to the caller's
            // list do not change what is handed out.
            this.targets = List.copyOf(targets);
        }

        @Nullable
        private ProjectileTarget nextTarget() {
            // The post-increment advances the cursor on each call, and once it is past the end the
            // method keeps returning null. The state is reached only through the thread-local, so
            // a single thread uses it.
            return nextTarget < targets.size() ? targets.get(nextTarget++) : null;
        }
    }
}
