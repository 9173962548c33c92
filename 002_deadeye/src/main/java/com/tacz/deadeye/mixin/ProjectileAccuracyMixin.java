/*
 * Both hooks act only when the projectile's shooter is a Player with active Deadeye, or a player
 * that ProjectileTargets reports as executing. They also stand aside while ProjectileTargets asks
 * to preserve spread. shoot has its inaccuracy argument replaced with zero, while
 * shootFromRotation is replaced outright by a zero-inaccuracy launch. Each affected projectile is
 * marked in ProjectileTargets.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.compat.ProjectileTargets;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Removes launch inaccuracy from projectiles shot by a player with active
/// Deadeye or an executing volley, unless spread is to be preserved.
@Mixin(Projectile.class)
public abstract class ProjectileAccuracyMixin {
    /**
     * index 8 is the local-variable slot of the float being replaced; if the target's parameter
     * list changes, this index must follow it.
     */
    @ModifyVariable(method = "shoot", at = @At("HEAD"), argsOnly = true, index = 8)
    private float taczDeadEye$removeDirectShotInaccuracy(float inaccuracy) {
        Projectile projectile = (Projectile) (Object) this;
        // The owner comes from m_19749_(); a projectile without a Player owner keeps its
        // inaccuracy.
        if (projectile.m_19749_() instanceof Player player
                && (DeadEyeProvider.get(player).map(DeadEyeData::isActive).orElse(false) || ProjectileTargets.isExecuting(player))
                && !ProjectileTargets.shouldPreserveSpread()) {
            ProjectileTargets.markProjectile(projectile);
            return 0.0F;
        }
        return inaccuracy;
    }

    @Inject(method = "shootFromRotation", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$perfectActiveAccuracy(Entity shooter, float xRot, float yRot, float extraY, float speed, float inaccuracy, CallbackInfo callback) {
        if (!(shooter instanceof Player player)
                || (!DeadEyeProvider.get(player).map(DeadEyeData::isActive).orElse(false) && !ProjectileTargets.isExecuting(player))
                || ProjectileTargets.shouldPreserveSpread()) return;
        Projectile projectile = (Projectile) (Object) this;
        // The direction is rebuilt from xRot, yRot and extraY and launched through m_6686_ with
        // the given speed and zero inaccuracy.
        projectile.m_6686_(-Mth.m_14031_(yRot * 0.017453292F) * Mth.m_14089_(xRot * 0.017453292F),
                -Mth.m_14031_((xRot + extraY) * 0.017453292F),
                Mth.m_14089_(yRot * 0.017453292F) * Mth.m_14089_(xRot * 0.017453292F), speed, 0.0F);
        Vec3 movement = shooter.m_20184_();
        // The shooter's velocity is added on top, with its vertical part dropped while m_20096_()
        // is true.
        projectile.m_20256_(projectile.m_20184_().m_82520_(movement.f_82479_,
                shooter.m_20096_() ? 0.0D : movement.f_82480_, movement.f_82481_));
        ProjectileTargets.markProjectile(projectile);
        // Cancelling stops the native body from launching the projectile a second time with its
        // own inaccuracy.
        callback.cancel();
    }
}
