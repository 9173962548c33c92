package com.tacz.deadeye.mixin;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.common.DeadEyeHomingManager;
import com.tacz.deadeye.common.DeadEyeShotContext;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModernKineticGunItem.class, remap = false)
public abstract class ModernKineticGunItemMixin {
    @Inject(method = "doBulletSpread", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$zeroSpreadForValidatedVolley(ShooterDataHolder holder, ItemStack stack,
                                                          LivingEntity shooter, Projectile projectile,
                                                          int projectileAmount, float velocity,
                                                          float inaccuracy, float pitch, float yaw,
                                                          CallbackInfo callbackInfo) {
        // Only a Player can count as active here. Other shooters get zero spread only through
        // shouldForceSpread.
        boolean activeDeadEye = shooter instanceof Player player
                && DeadEyeDataProvider.get(player)
                .map(DeadEyeData::isActive)
                .orElse(false);
        boolean validatedVolley = DeadEyeShotContext.shouldForceSpread(shooter);
        // Non-kinetic projectiles and shots with neither a validated volley nor active Dead Eye
        // keep the original spread.
        if (!((Object) projectile instanceof EntityKineticBullet) || (!validatedVolley && !activeDeadEye)) {
            return;
        }

        // The two cases never overlap: a validated volley goes to homing capture and is not marked
        // here.
        if (validatedVolley) {
            DeadEyeHomingManager.capture(projectile, shooter);
        } else {
            DeadEyeShotContext.markProjectile(projectile);
        }
        // Launch along the exact shooter rotation with no spread.
        projectile.m_37251_(shooter, pitch, yaw, 0.0F, velocity, 0.0F);

        // Cancelling skips the original spread, so the zero-spread launch above is the only one
        // applied.
        callbackInfo.cancel();
    }
}
