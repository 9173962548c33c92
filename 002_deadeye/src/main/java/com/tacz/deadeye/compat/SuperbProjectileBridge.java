/*
 * Lands a Dead Eye shot on its chosen target by calling the projectile's own hit handler through
 * reflection, so the projectile's normal impact code runs. tryApplyNativeImpact builds a hit
 * result and finds the handler, runs the handler inside ProjectileTargets.applyGuaranteedDamage,
 * then zeroes the damage the projectile still carries. A reflective failure clears the
 * guaranteed-damage mark and returns false. Resolved classes, constructors and methods are cached
 * in volatile and concurrent fields so each lookup happens once per class, and setters found
 * missing are remembered.
 */
package com.tacz.deadeye.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class SuperbProjectileBridge {
    /**
     * Projectiles of this class receive the wrapped hit result; all others get a plain
     * EntityHitResult.
     */
    private static final String PROJECTILE_CLASS_NAME =
            "com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity";
    /**
     * Built from target, point and two hit-zone flags, then wrapped in the class below.
     */
    private static final String ENTITY_RESULT_CLASS_NAME =
            "com.atsuishio.superbwarfare.world.phys.EntityResult";
    private static final String EXTENDED_RESULT_CLASS_NAME =
            "com.atsuishio.superbwarfare.world.phys.ExtendedEntityRayTraceResult";
    /**
     * Alternate names tried after onHit and onHitEntity at each level of the class hierarchy.
     */
    private static final String ON_HIT_METHOD_NAME = "m_6532_";
    private static final String ON_HIT_ENTITY_METHOD_NAME = "m_5790_";

    /**
     * Handler per projectile class, keyed by class alone. A given class always takes the same
     * branch of buildHitResult, so one entry per class is enough.
     */
    private static final Map<Class<?>, Method> methodCache = new ConcurrentHashMap<>();
    /**
     * Setter lookups per class and name.
     */
    private static final Map<MethodKey, Method> reflectedMethods = new ConcurrentHashMap<>();
    /**
     * Class and name pairs already found to have no matching public setter.
     */
    private static final Set<MethodKey> missingMethods = ConcurrentHashMap.newKeySet();
    private static volatile ReflectedTypes reflectedTypes;

    private SuperbProjectileBridge() {
    }

    /**
     * Returns true only when the handler ran and no reflective error escaped. The point from
     * projectileTarget is used both for the hit result and for the zone tests.
     */
    static boolean tryApplyNativeImpact(Projectile projectile, LivingEntity target,
            ProjectileTargets.ProjectileTarget projectileTarget) {
        try {
            PendingHit pendingHit = buildHitResult(projectile, target, projectileTarget.point());
            ProjectileTargets.applyGuaranteedDamage(projectile, projectileTarget, () -> {
                try {
                    pendingHit.method.invoke(projectile, pendingHit.hitResult);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Checked reflective errors are wrapped so they can leave the callback and
                    // reach the outer catch.
                    throw new ReflectiveHitException(e);
                }
            });
            // Zeroing runs only after the handler has been invoked, so the handler sees the
            // projectile's original values.
            zeroProjectileDamage(projectile);
            return true;
        } catch (ReflectiveOperationException | LinkageError | ReflectiveHitException e) {
            ProjectileTargets.clearGuaranteedDamageApplied(projectile);
            com.tacz.deadeye.DeadEyeMod.LOGGER.warn(
                    "Could not apply native Superb Warfare Dead Eye impact for {}",
                    projectile.m_6095_(),
                    e
            );
            return false;
        }
    }

    private static PendingHit buildHitResult(Projectile projectile, LivingEntity target, Vec3 point)
            throws ReflectiveOperationException {
        // Type resolution runs before the instance test, so it happens for every projectile, not
        // only the external kind.
        ReflectedTypes types = resolveReflectedTypes();
        if (types.projectileEntity.isInstance(projectile)) {
            boolean headshot = isHeadHit(target, point);
            boolean legshot = isLowHit(target, point);
            Object entityResult = types.entityResultConstructor.newInstance(target, point, headshot, legshot);
            Object extendedResult = types.extendedResultConstructor.newInstance(entityResult);
            Method method = findHitMethod(
                    projectile.getClass(),
                    "onHit",
                    ON_HIT_METHOD_NAME,
                    HitResult.class
            );
            return new PendingHit(method, extendedResult);
        }

        // Other projectiles get a plain EntityHitResult and their one-argument entity hit handler.
        Method method = findHitMethod(
                projectile.getClass(),
                "onHitEntity",
                ON_HIT_ENTITY_METHOD_NAME,
                EntityHitResult.class
        );
        return new PendingHit(method, new EntityHitResult(target, point));
    }

    /**
     * Double-checked locking: the volatile read serves the common case, and the recheck under the
     * lock keeps two threads from resolving at once. If a class or constructor is missing, the
     * field stays null and the next call tries again.
     */
    private static ReflectedTypes resolveReflectedTypes() throws ReflectiveOperationException {
        ReflectedTypes cached = reflectedTypes;
        if (cached != null) {
            return cached;
        }

        synchronized (SuperbProjectileBridge.class) {
            if (reflectedTypes != null) {
                return reflectedTypes;
            }

            Class<?> projectileEntity = Class.forName(PROJECTILE_CLASS_NAME);
            Class<?> entityResult = Class.forName(ENTITY_RESULT_CLASS_NAME);
            Constructor<?> entityResultConstructor = entityResult.getConstructor(
                    Entity.class,
                    Vec3.class,
                    boolean.class,
                    boolean.class
            );
            Constructor<?> extendedResultConstructor = Class.forName(EXTENDED_RESULT_CLASS_NAME)
                    .getConstructor(entityResult);

            reflectedTypes = new ReflectedTypes(
                    projectileEntity,
                    entityResultConstructor,
                    extendedResultConstructor
            );
            return reflectedTypes;
        }
    }

    private static Method findHitMethod(
            Class<?> projectileClass,
            String mappedName,
            String obfuscatedName,
            Class<?> eventType
    ) throws NoSuchMethodException {
        // When two threads search at once, putIfAbsent keeps the first stored method and both
        // return it.
        Method cached = methodCache.get(projectileClass);
        if (cached != null) {
            return cached;
        }

        Method method = searchHitMethod(projectileClass, mappedName, obfuscatedName, eventType);
        Method existing = methodCache.putIfAbsent(projectileClass, method);
        return existing != null ? existing : method;
    }

    private static Method searchHitMethod(
            Class<?> projectileClass,
            String mappedName,
            String obfuscatedName,
            Class<?> eventType
    ) throws NoSuchMethodException {
        // Walks from the concrete class up through its superclasses. In each class the two names
        // are tried first, then any void method whose single parameter is exactly eventType.
        // getDeclaredMethods has no defined order, so with several such methods in one class the
        // pick among them is not fixed.
        Class<?> owner = projectileClass;
        while (owner != null) {
            for (String candidate : new String[]{mappedName, obfuscatedName}) {
                try {
                    Method method = owner.getDeclaredMethod(candidate, eventType);
                    // setAccessible lets private or protected handlers be invoked.
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                    // Try the alternate name and then any matching one-argument override.
                }
            }

            for (Method method : owner.getDeclaredMethods()) {
                if (method.getReturnType() == void.class
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0] == eventType) {
                    method.setAccessible(true);
                    return method;
                }
            }
            owner = owner.getSuperclass();
        }
        // Reached only after the whole hierarchy is exhausted; the message uses the first name.
        throw new NoSuchMethodException(projectileClass.getName() + "." + mappedName);
    }

    /**
     * Each setter is optional; a projectile lacking one keeps that value.
     */
    private static void zeroProjectileDamage(Projectile projectile) {
        invokeFloatSetter(projectile, "setDamage", 0.0F);
        invokeFloatSetter(projectile, "setExplosionDamage", 0.0F);
        invokeFloatSetter(projectile, "setExplosionRadius", 0.0F);
    }

    /**
     * getMethod sees only public methods, inherited ones included. Example: a class without
     * setExplosionRadius is added to missingMethods on its first call and skipped from then on.
     * Other errors are ignored and not remembered, so those calls are tried again next time.
     */
    private static void invokeFloatSetter(Object projectile, String methodName, float value) {
        MethodKey key = new MethodKey(projectile.getClass(), methodName);
        if (missingMethods.contains(key)) {
            return;
        }

        try {
            Method method = reflectedMethods.get(key);
            if (method == null) {
                method = projectile.getClass().getMethod(methodName, float.class);
                Method existing = reflectedMethods.putIfAbsent(key, method);
                if (existing != null) {
                    method = existing;
                }
            }
            method.invoke(projectile, value);
        } catch (NoSuchMethodException ignored) {
            missingMethods.add(key);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Damage zeroing is defensive; the mandatory hit method has its own error boundary.
        }
    }

    /**
     * The head window runs from 0.25 below to 0.3 above the m_20192_ value, measured from the
     * target's m_20186_. Example: with 1.62 the window is 1.37 to 1.92, both ends excluded.
     */
    private static boolean isHeadHit(LivingEntity target, Vec3 point) {
        double relativeHeight = point.f_82480_ - target.m_20186_();
        return relativeHeight > target.m_20192_() - 0.25D
                && relativeHeight < target.m_20192_() + 0.3D;
    }

    /**
     * Low means below a third of m_20206_ above m_20186_; with 1.8 that is under 0.594.
     */
    private static boolean isLowHit(LivingEntity target, Vec3 point) {
        return point.f_82480_ - target.m_20186_() < target.m_20206_() * 0.33D;
    }

    /**
     * Unchecked carrier for reflective failures thrown inside the damage callback.
     */
    private static final class ReflectiveHitException extends RuntimeException {
        private ReflectiveHitException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A resolved handler paired with the hit result it will receive.
     */
    private record PendingHit(Method method, Object hitResult) {
    }

    private record ReflectedTypes(
            Class<?> projectileEntity,
            Constructor<?> entityResultConstructor,
            Constructor<?> extendedResultConstructor
    ) {
    }

    /**
     * Cache key for setter lookups: the runtime class and the setter name.
     */
    private record MethodKey(Class<?> owner, String methodName) {
    }
}
