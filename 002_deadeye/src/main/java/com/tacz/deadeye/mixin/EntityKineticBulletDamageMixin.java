/*
 * HEAD injections on the bullet's entity-hit and block-hit handlers cancel the whole native
 * handler, so none of its impact processing runs. Both hooks key their decision on the bullet
 * itself and ask ProjectileTargets, so the applied and applying state lives there and not in this
 * class.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.compat.ProjectileTargets;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Suppresses later entity and block impacts of a bullet whose guaranteed
/// damage was already applied, except while that damage is being applied.
@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class EntityKineticBulletDamageMixin {
    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$suppressConsumedEntityImpact(TacHitResult result, Vec3 start, Vec3 end, CallbackInfo callback) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // A bullet never marked as having its guaranteed damage applied is left alone, so ordinary
        // TaCZ bullets keep their native impacts.
        if (ProjectileTargets.hasGuaranteedDamageApplied(bullet) && !ProjectileTargets.isApplyingGuaranteedDamage(bullet)) {
            callback.cancel();
        }
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$suppressConsumedBlockImpact(BlockHitResult result, Vec3 start, Vec3 end, CallbackInfo callback) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // Kept identical to the entity check; if only one were changed, a consumed bullet would
        // still run one kind of impact.
        if (ProjectileTargets.hasGuaranteedDamageApplied(bullet) && !ProjectileTargets.isApplyingGuaranteedDamage(bullet)) {
            callback.cancel();
        }
    }
}
