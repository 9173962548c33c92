package com.tacz.deadeye.mixin;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.common.DeadEyeShotContext;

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

@Mixin(Projectile.class)
public abstract class ProjectileAccuracyMixin {
    /**
     * Zeroes the inaccuracy passed to shoot for projectiles owned by a player in Dead Eye.
     */
    @ModifyVariable(method = "shoot", at = @At("HEAD"), argsOnly = true, index = 8)
    private float taczDeadEye$removeDirectShotInaccuracy(float inaccuracy) {
        Projectile projectile = (Projectile) (Object) this;
        // Projectiles fired while a volley is executing also count, even when Dead Eye itself is
        // not active.
        if (projectile.m_19749_() instanceof Player player
                && (DeadEyeDataProvider.get(player).map(DeadEyeData::isActive).orElse(false)
                || DeadEyeShotContext.isExecuting(player))) {
            DeadEyeShotContext.markProjectile(projectile);
            return 0.0F;
        }
        return inaccuracy;
    }

    @Inject(method = "shootFromRotation", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$perfectActiveAccuracy(Entity shooter, float xRot, float yRot, float z,
                                                   float velocity, float inaccuracy, CallbackInfo callbackInfo) {
        if (!(shooter instanceof Player player)) {
            return;
        }
        if (!DeadEyeDataProvider.get(player).map(DeadEyeData::isActive).orElse(false)
                && !DeadEyeShotContext.isExecuting(player)) {
            return;
        }

        Projectile projectile = (Projectile) (Object) this;
        // 0.017453292 converts degrees to radians; 90 degrees gives about 1.5708. Only the
        // vertical component adds z to the pitch.
        float dx = -Mth.m_14031_(yRot * 0.017453292F) * Mth.m_14089_(xRot * 0.017453292F);
        float dy = -Mth.m_14031_((xRot + z) * 0.017453292F);
        float dz = Mth.m_14089_(yRot * 0.017453292F) * Mth.m_14089_(xRot * 0.017453292F);

        // The incoming inaccuracy parameter is never read. 0.0F is passed in its place.
        projectile.m_6686_(dx, dy, dz, velocity, 0.0F);

        // Vertical shooter motion is added only when shooter.m_20096_() is false.
        Vec3 shooterMotion = shooter.m_20184_();
        projectile.m_20256_(projectile.m_20184_().m_82520_(
                shooterMotion.f_82479_,
                shooter.m_20096_() ? 0.0D : shooterMotion.f_82480_,
                shooterMotion.f_82481_
        ));

        // Marked after launch, once velocity is final.
        DeadEyeShotContext.markProjectile(projectile);

        // Replaces the original launch, which would apply random inaccuracy.
        callbackInfo.cancel();
    }
}
