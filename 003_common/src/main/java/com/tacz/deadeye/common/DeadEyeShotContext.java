package com.tacz.deadeye.common;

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
    private static final long MAX_PRECISION_WINDOW_MILLIS = 10000L;
    private static final String DEAD_EYE_PROJECTILE_TAG = "tacz_deadeye_shot";
    private static final ThreadLocal<ShotState> EXECUTING = new ThreadLocal<>();
    private static final Map<UUID, ArmedShot> ARMED_SHOTS = new ConcurrentHashMap<>();

    private DeadEyeShotContext() {
    }

    public static <T> T execute(LivingEntity shooter, Supplier<T> action) {
        return executeAt(shooter, null, action);
    }

    public static <T> T executeAt(LivingEntity shooter, @Nullable Vec3 exactTarget, Supplier<T> action) {
        return executeWithTargets(shooter, exactTarget == null ? List.of() : List.of(exactTarget), action);
    }

    public static <T> T executeWithTargets(LivingEntity shooter, List<Vec3> targets, Supplier<T> action) {
        // Nested calls restore the outer state afterward. Each call gets its own target cursor,
        // starting at the first target.
        ShotState previous = EXECUTING.get();
        EXECUTING.set(new ShotState(shooter.m_20148_(), targets));
        try {
            return action.get();
        } finally {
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
        ShotState state = EXECUTING.get();
        return state != null && state.shooterId.equals(shooter.m_20148_());
    }

    public static boolean isExecuting() {
        return EXECUTING.get() != null;
    }

    // Expiry is clamped to [now, now + MAX_PRECISION_WINDOW_MILLIS]; a later existing expiry is kept.
    public static void armPrecision(LivingEntity shooter, Vec3 exactTarget, long expiresAt) {
        long now = System.currentTimeMillis();
        // With now = 1000: expiresAt 50000 becomes 11000, and expiresAt 500 becomes 1000. An equal
        // expiry replaces the stored target.
        long boundedExpiry = Math.max(now, Math.min(expiresAt, now + MAX_PRECISION_WINDOW_MILLIS));
        ARMED_SHOTS.compute(shooter.m_20148_(), (ignored, current) -> {
            if (current != null && boundedExpiry < current.expiresAt) return current;
            return new ArmedShot(exactTarget, boundedExpiry);
        });
    }

    public static boolean shouldForceSpread(LivingEntity shooter) {
        UUID key = shooter.m_20148_();
        ArmedShot shot = ARMED_SHOTS.get(key);
        if (shot == null) return false;
        // Expiry is inclusive: a shot is still valid while expiresAt equals now. Expired entries
        // are dropped lazily here.
        if (shot.expiresAt < System.currentTimeMillis()) {
            // Two-argument remove, so a shot armed again in the meantime is not dropped.
            ARMED_SHOTS.remove(key, shot);
            return false;
        }
        return true;
    }

    @Nullable
    public static Vec3 projectileTarget(LivingEntity shooter) {
        ShotState state = EXECUTING.get();
        // Targets from the executing context only apply to the same shooter. Once they run out,
        // the armed shot is the fallback.
        if (state != null && state.shooterId.equals(shooter.m_20148_())) {
            Vec3 target = state.nextTarget();
            if (target != null) return target;
        }
        ArmedShot shot = ARMED_SHOTS.get(shooter.m_20148_());
        if (shot == null) return null;
        if (shot.expiresAt < System.currentTimeMillis()) {
            ARMED_SHOTS.remove(shooter.m_20148_(), shot);
            return null;
        }
        return shot.target;
    }

    public static void markProjectile(Entity projectile) {
        projectile.getPersistentData().m_128379_(DEAD_EYE_PROJECTILE_TAG, true);
    }

    public static boolean isDeadEyeProjectile(@Nullable Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(DEAD_EYE_PROJECTILE_TAG);
    }

    public static void clear(LivingEntity shooter) {
        ARMED_SHOTS.remove(shooter.m_20148_());
    }

    /**
     * Only expired armed shots are removed. Per-thread executing state is not touched here.
     */
    public static void cleanup() {
        long now = System.currentTimeMillis();
        ARMED_SHOTS.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
    }

    public static void clearAll() {
        ARMED_SHOTS.clear();
        // This clears executing state only for the calling thread.
        EXECUTING.remove();
    }

    private static final class ShotState {
        private final UUID shooterId;
        private final List<Vec3> targets;
        private int nextTarget;

        private ShotState(UUID shooterId, List<Vec3> targets) {
            this.shooterId = shooterId;
            // The list is copied, so later changes by the caller don't shift the targets handed
            // out.
            this.targets = List.copyOf(targets);
        }

        @Nullable
        private Vec3 nextTarget() {
            // Each target is returned once, in order. After that this returns null.
            return nextTarget < targets.size() ? targets.get(nextTarget++) : null;
        }
    }

    private record ArmedShot(Vec3 target, long expiresAt) {
    }
}
