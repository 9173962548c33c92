package com.tacz.deadeye.mixin;

import com.tacz.deadeye.common.DeadEyeShotContext;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class EntityKineticBulletDamageMixin {
    /**
     * Once a bullet's guaranteed Dead Eye damage has been applied, further entity impacts are
     * skipped. The isApplyingGuaranteedDamage exemption lets a call made while that flag is set
     * reach the original method. Without it, that call would be cancelled too.
     */
    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$suppressConsumedEntityImpact(TacHitResult result, Vec3 startVec, Vec3 endVec,
                                                          CallbackInfo callbackInfo) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        if (DeadEyeShotContext.hasGuaranteedDamageApplied(bullet)
                && !DeadEyeShotContext.isApplyingGuaranteedDamage(bullet)) {
            callbackInfo.cancel();
        }
    }

    /**
     * Once a bullet's guaranteed Dead Eye damage has been applied, further block impacts are skipped.
     */
    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$suppressConsumedBlockImpact(BlockHitResult result, Vec3 startVec, Vec3 endVec,
                                                         CallbackInfo callbackInfo) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // Same exemption as the entity impact, so a block hit made while guaranteed damage is
        // being applied still runs.
        if (DeadEyeShotContext.hasGuaranteedDamageApplied(bullet)
                && !DeadEyeShotContext.isApplyingGuaranteedDamage(bullet)) {
            callbackInfo.cancel();
        }
    }
}
