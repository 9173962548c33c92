/*
 * Gates every GunData.shoot overload at HEAD. When the shooter is a LivingEntity for which
 * DeadEyeUtil reports a volley, and ProjectileTargets says it isn't executing, the native shot is
 * cancelled. The overloads taking an Entity pass it directly. The ShootParameters overload
 * receives its argument as a plain Object through @Coerce, so its public shooter field is read by
 * reflection.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.compat.DeadEyeUtil;
import com.tacz.deadeye.compat.ProjectileTargets;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Cancels native Superb Warfare shots from a shooter that has a pending
/// Deadeye volley, unless that volley is currently being executed.
@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.data.gun.GunData", remap = false)
public abstract class SuperbWarfareShotGateMixin {
    /**
     * Resolved on first use from the first parameters class seen, then reused. Concurrent first
     * calls may each look the field up and store the same one.
     */
    private static Field taczDeadEye$shooterField;

    @Inject(method = "shoot(Lcom/atsuishio/superbwarfare/data/gun/ShootParameters;)V", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$blockConcurrentNativeShot(@Coerce Object parameters, CallbackInfo callback) {
        if (taczDeadEye$shouldBlock(taczDeadEye$shooter(parameters))) callback.cancel();
    }

    @Inject(method = "shoot(Lnet/minecraft/world/entity/Entity;DZLjava/util/UUID;)V", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$blockUntargetedNativeShot(Entity shooter, double spread, boolean thunder, UUID ownerUuid, CallbackInfo callback) {
        if (taczDeadEye$shouldBlock(shooter)) callback.cancel();
    }

    @Inject(method = "shoot(Lnet/minecraft/world/entity/Entity;DZLjava/util/UUID;Lnet/minecraft/world/phys/Vec3;)V", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$blockTargetedNativeShot(Entity shooter, double spread, boolean thunder, UUID ownerUuid, Vec3 targetPosition, CallbackInfo callback) {
        if (taczDeadEye$shouldBlock(shooter)) callback.cancel();
    }

    private static boolean taczDeadEye$shouldBlock(Object shooter) {
        return shooter instanceof LivingEntity living
                && DeadEyeUtil.hasVolley(living) && !ProjectileTargets.isExecuting(living);
    }

    private static LivingEntity taczDeadEye$shooter(Object parameters) {
        try {
            Field field = taczDeadEye$shooterField;
            // getField finds public fields only, including inherited ones.
            if (field == null) taczDeadEye$shooterField = field = parameters.getClass().getField("shooter");
            Object value = field.get(parameters);
            return value instanceof LivingEntity living ? living : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }
}
