/*
 * Supplies aim points for projectiles from two sources. The first is a per-thread execution
 * context: an ordered target list, consumed one entry per claim while a supplied action runs. The
 * second is a shared map of time-limited armed targets keyed by the shooter's UUID. Nested execute
 * calls save and restore the previous thread-local value, so an inner call's targets do not
 * outlive it. Projectiles are tagged in their persistent data so later handlers can recognise
 * them. applyGuaranteedDamage records the damaging projectile and, for a non-finishing shot at a
 * known entity, a lethal hold that lethalHoldShooter reports.
 */
package com.tacz.deadeye.compat;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.tacz.deadeye.network.VolleyMarker;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class ProjectileTargets {
    /**
     * Upper bound, in milliseconds, on how far ahead an armed target may expire.
     */
    private static final long maxArmMillis = 10_000L;
    private static final String shotTag = "tacz_deadeye_shot";
    private static final String captureTag = "tacz_deadeye_capture_handled";
    private static final String guaranteedDamageTag = "tacz_deadeye_guaranteed_damage_applied";
    /**
     * Per-thread state: each thread sees only its own execution context, spread flag, damaging
     * projectile and lethal hold.
     */
    private static final ThreadLocal<ExecutionContext> executionContext = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> preserveSpread = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<UUID> applyingDamageEntity = new ThreadLocal<>();
    private static final ThreadLocal<LethalHold> lethalHoldContext = new ThreadLocal<>();
    /**
     * Shared across threads. Updates go through compute and the two-argument remove, so an expiry
     * check never deletes an entry that was replaced in the meantime.
     */
    private static final Map<UUID, ArmedTarget> armedTargets = new ConcurrentHashMap<>();

    private ProjectileTargets() {}

    public static <T> T execute(LivingEntity shooter, Supplier<T> action) {
        return executeAt(shooter, null, action);
    }

    public static <T> T executeAt(LivingEntity shooter, @Nullable Vec3 targetPoint, Supplier<T> action) {
        // A null point becomes an empty list, so claims inside the action fall through to any
        // armed target.
        return executeWithTargets(shooter, targetPoint == null ? List.of() : List.of(targetPoint), action);
    }

    public static <T> T executeWithTargets(LivingEntity shooter, List<Vec3> targetPoints,
                                           Supplier<T> action) {
        // Plain points carry no marker or entity and, through the three-argument constructor,
        // count as finishing shots.
        return executeWithProjectileTargets(shooter, targetPoints.stream()
                .map(point -> new ProjectileTarget(point, null, null))
                .toList(), action);
    }

    public static <T> T executeAtProjectileTarget(LivingEntity shooter, ProjectileTarget target,
                                                  Supplier<T> action) {
        return executeWithProjectileTargets(shooter, List.of(target), action);
    }

    public static <T> T executeWithProjectileTargets(LivingEntity shooter,
                                                     List<ProjectileTarget> targets,
                                                     Supplier<T> action) {
        // The outer context is saved so that the finally block restores it for nested calls
        // instead of clearing it.
        ExecutionContext previous = executionContext.get();
        // The context copies the list, so later changes by the caller do not alter the targets
        // handed out.
        executionContext.set(new ExecutionContext(shooter.m_20148_(), targets));
        try {
            return action.get();
        } finally {
            if (previous == null) {
                executionContext.remove();
            } else {
                executionContext.set(previous);
            }
        }
    }

    public static <T> T executeWithProjectileTargetsPreservingSpread(LivingEntity shooter,
                                                                     List<ProjectileTarget> targets,
                                                                     Supplier<T> action) {
        // Uses the same save-and-restore pattern as the execution context. The flag is true only
        // while the action runs, unless an outer call had already set it.
        boolean previous = preserveSpread.get();
        preserveSpread.set(true);
        try {
            return executeWithProjectileTargets(shooter, targets, action);
        } finally {
            if (previous) {
                preserveSpread.set(true);
            } else {
                preserveSpread.remove();
            }
        }
    }

    public static boolean shouldPreserveSpread() {
        return preserveSpread.get();
    }

    public static void execute(LivingEntity shooter, Runnable action) {
        execute(shooter, () -> {
            action.run();
            return null;
        });
    }

    public static boolean isExecuting(LivingEntity shooter) {
        ExecutionContext context = executionContext.get();
        return context != null && context.shooterId.equals(shooter.m_20148_());
    }

    public static boolean isExecuting() {
        return executionContext.get() != null;
    }

    public static void armPrecision(LivingEntity entity, Vec3 targetPoint, long expiresAt) {
        armPrecision(entity, new ProjectileTarget(targetPoint, null, null), expiresAt);
    }

    public static void armPrecision(LivingEntity entity, ProjectileTarget target, long expiresAt) {
        long now = System.currentTimeMillis();
        // The expiry is clamped into [now, now + 10 s]: a past expiry becomes now, and an
        // expiresAt of now+60000 becomes now+10000.
        long effectiveExpiry = Math.max(now, Math.min(expiresAt, now + maxArmMillis));
        // An existing entry with a later expiry is kept, so a shorter re-arm cannot cut it short.
        // An equal or later expiry replaces both the target and the expiry.
        armedTargets.compute(entity.m_20148_(), (ignored, current) -> {
            if (current != null && effectiveExpiry < current.expiresAt) return current;
            return new ArmedTarget(target, effectiveExpiry);
        });
    }

    /**
     * Returns true while an unexpired armed target exists; an expired one is removed along the
     * way.
     */
    public static boolean shouldForceSpread(LivingEntity shooter) {
        UUID shooterId = shooter.m_20148_();
        ArmedTarget target = armedTargets.get(shooterId);
        if (target == null) return false;
        if (target.expiresAt < System.currentTimeMillis()) {
            armedTargets.remove(shooterId, target);
            return false;
        }
        return true;
    }

    @Nullable
    public static ProjectileTarget claimProjectileTarget(LivingEntity shooter) {
        ExecutionContext context = executionContext.get();
        if (context != null && context.shooterId.equals(shooter.m_20148_())) {
            ProjectileTarget executionTarget = context.takeNextTarget();
            if (executionTarget != null) {
                return executionTarget;
            }
        }

        ArmedTarget target = armedTargets.get(shooter.m_20148_());
        if (target == null) return null;
        if (target.expiresAt < System.currentTimeMillis()) {
            armedTargets.remove(shooter.m_20148_(), target);
            return null;
        }
        return target.target;
    }

    @Nullable
    public static Vec3 projectileTarget(LivingEntity shooter) {
        ProjectileTarget target = claimProjectileTarget(shooter);
        return target == null ? null : target.point();
    }

    public static void markProjectile(Entity projectile) {
        projectile.getPersistentData().m_128379_(shotTag, true);
    }

    public static boolean isDeadEyeProjectile(@Nullable Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(shotTag);
    }

    /**
     * Also applies the shot tag, so a capture-handled projectile always counts as a DeadEye
     * projectile.
     */
    public static void markProjectileCaptureHandled(Entity projectile) {
        markProjectile(projectile);
        projectile.getPersistentData().m_128379_(captureTag, true);
    }

    public static boolean isProjectileCaptureHandled(@Nullable Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(captureTag);
    }

    public static void applyGuaranteedDamage(Entity projectile, Runnable action) {
        applyGuaranteedDamage(projectile, null, action);
    }

    /**
     * Tags the projectile, then runs the action with the projectile's UUID recorded, so
     * isApplyingGuaranteedDamage recognises it as the attacker. The previous thread-local values
     * are restored in the finally block, which allows nesting.
     */
    public static void applyGuaranteedDamage(Entity projectile,
                                             @Nullable ProjectileTarget hitTarget,
                                             Runnable action) {
        markProjectile(projectile);
        projectile.getPersistentData().m_128379_(guaranteedDamageTag, true);
        UUID previous = applyingDamageEntity.get();
        LethalHold previousHold = lethalHoldContext.get();
        applyingDamageEntity.set(projectile.m_20148_());
        // A shooter is resolved only for Projectile instances; other entities never get a lethal
        // hold.
        Entity shooter = projectile instanceof Projectile projectileEntity ? projectileEntity.m_19749_() : null;
        // A hold is set only for a non-finishing shot at a known entity with a known shooter.
        // Otherwise any outer hold is removed while the action runs and restored afterwards.
        if (hitTarget != null && !hitTarget.finishingShot() && hitTarget.entityUuid() != null && shooter != null) {
            lethalHoldContext.set(new LethalHold(shooter.m_20148_(), hitTarget.entityUuid()));
        } else {
            lethalHoldContext.remove();
        }
        try {
            action.run();
        } finally {
            if (previous == null) {
                applyingDamageEntity.remove();
            } else {
                applyingDamageEntity.set(previous);
            }
            if (previousHold == null) {
                lethalHoldContext.remove();
            } else {
                lethalHoldContext.set(previousHold);
            }
        }
    }

    @Nullable
    public static UUID lethalHoldShooter(LivingEntity target) {
        LethalHold holdContext = lethalHoldContext.get();
        if (holdContext != null && holdContext.targetId.equals(target.m_20148_())) {
            return holdContext.shooterId;
        }

        ExecutionContext context = executionContext.get();
        ProjectileTarget nextTarget = context == null ? null : context.peekNextTarget();
        return nextTarget != null && !nextTarget.finishingShot()
                && target.m_20148_().equals(nextTarget.entityUuid()) ? context.shooterId : null;
    }

    public static boolean hasGuaranteedDamageApplied(@Nullable Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(guaranteedDamageTag);
    }

    public static void clearGuaranteedDamageApplied(@Nullable Entity entity) {
        if (entity != null) entity.getPersistentData().m_128473_(guaranteedDamageTag);
    }

    public static boolean isApplyingGuaranteedDamage(@Nullable Entity attacker) {
        return attacker != null && attacker.m_20148_().equals(applyingDamageEntity.get());
    }

    public static void clear(LivingEntity shooter) {
        armedTargets.remove(shooter.m_20148_());
    }

    /**
     * Removes every armed entry past its expiry; otherwise entries go only when read after
     * expiring or through clear.
     */
    public static void cleanup() {
        long now = System.currentTimeMillis();
        armedTargets.entrySet().removeIf(entry -> entry.getValue().expiresAt < now);
    }

    /**
     * The thread-locals are reset only for the calling thread.
     */
    public static void clearAll() {
        armedTargets.clear();
        executionContext.remove();
        applyingDamageEntity.remove();
        lethalHoldContext.remove();
        preserveSpread.remove();
    }

    private static final class ExecutionContext {
        private final UUID shooterId;
        private final List<ProjectileTarget> targets;
        /**
         * Index of the next target to hand out; it advances only through takeNextTarget.
         */
        private int cursor;

        private ExecutionContext(UUID shooterId, List<ProjectileTarget> targets) {
            this.shooterId = shooterId;
            this.targets = List.copyOf(targets);
        }

        @Nullable
        private ProjectileTarget takeNextTarget() {
            return cursor < targets.size() ? targets.get(cursor++) : null;
        }

        @Nullable
        private ProjectileTarget peekNextTarget() {
            return cursor < targets.size() ? targets.get(cursor) : null;
        }
    }

    /**
     * finishingShot is false for a shot that is not the last of a volley, which enables the lethal
     * hold.
     */
    public record ProjectileTarget(Vec3 point, @Nullable VolleyMarker marker,
                                   @Nullable UUID entityUuid, boolean finishingShot) {
        public ProjectileTarget(Vec3 point, @Nullable VolleyMarker marker,
                                @Nullable UUID entityUuid) {
            // Defaults to a finishing shot.
            this(point, marker, entityUuid, true);
        }

        /**
         * Rejecting a null point means point() never returns null.
         */
        public ProjectileTarget {
            if (point == null) throw new IllegalArgumentException("projectile target point is required");
        }
    }

    private record ArmedTarget(ProjectileTarget target, long expiresAt) {
    }

    private record LethalHold(UUID shooterId, UUID targetId) {
    }
}
