/*
 * Takes over TaCZ's per-bullet spread step for kinetic bullets when ProjectileTargets asks to
 * force spread or the shooting player has active Deadeye. Each bullet is first tagged: captured by
 * ProjectileTracker under forced spread, otherwise marked in ProjectileTargets. Multi-pellet shots
 * then re-enter the native doBulletSpread with scaled inaccuracy, guarded by a thread-local flag
 * so the re-entry isn't intercepted again. Single bullets are relaunched directly, and every
 * handled case cancels the original call.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.compat.ProjectileTargets;
import com.tacz.deadeye.compat.ProjectileTracker;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Controls bullet spread for Deadeye shots: single bullets fly without
/// inaccuracy, shotgun pellets use a reduced native spread.
@Mixin(value = ModernKineticGunItem.class, remap = false)
public abstract class ModernKineticGunItemMixin {
    /**
     * Fraction of native inaccuracy kept for pellets; for example, inaccuracy 5.0 becomes 1.0.
     */
    @Unique private static final float TACZ_DEAD_EYE$SHOTGUN_SPREAD_SCALE = 0.2F;
    /**
     * True only while this thread is making its own call into doBulletSpread. It is removed in a
     * finally block so that an exception can't leave later shots skipping the hook.
     */
    @Unique private static final ThreadLocal<Boolean> TACZ_DEAD_EYE$CALLING_NATIVE_SPREAD =
            ThreadLocal.withInitial(() -> false);

    @Inject(method = "doBulletSpread", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$zeroSpreadForValidatedVolley(ShooterDataHolder stats, ItemStack gun, LivingEntity shooter,
            Projectile bullet, int bulletIndex, float speed, float inaccuracy, float pitch, float yaw, CallbackInfo callback) {
        // Recursion guard: the mixin's own native call lands here again and must fall through to
        // the original body.
        if (TACZ_DEAD_EYE$CALLING_NATIVE_SPREAD.get()) return;
        boolean projectileVolley = shooter instanceof Player player
                && DeadEyeProvider.get(player).map(DeadEyeData::isActive).orElse(false);
        boolean shouldForceSpread = ProjectileTargets.shouldForceSpread(shooter);
        if (!(bullet instanceof EntityKineticBullet) || !(shouldForceSpread || projectileVolley)) return;
        int pelletCount = taczDeadEye$getPelletCount(stats, gun, shooter);
        if (pelletCount > 1) {
            if (shouldForceSpread) {
                // Under forced spread, isGuaranteedPellet splits pellets into guaranteed and
                // non-guaranteed ones; under active Deadeye alone they are only marked.
                ProjectileTracker.captureShotgunPellet(bullet, shooter, taczDeadEye$isGuaranteedPellet(bulletIndex, pelletCount));
            } else {
                ProjectileTargets.markProjectile(bullet);
            }
            taczDeadEye$runNativeShotgunSpread(stats, gun, shooter, bullet, bulletIndex, speed, inaccuracy, pitch, yaw);
            callback.cancel();
            return;
        }
        // A single bullet is relaunched along pitch and yaw with zero inaccuracy.
        if (shouldForceSpread) ProjectileTracker.capture(bullet, shooter); else ProjectileTargets.markProjectile(bullet);
        bullet.m_37251_(shooter, pitch, yaw, 0.0F, speed, 0.0F);
        callback.cancel();
    }

    @Unique private int taczDeadEye$getPelletCount(ShooterDataHolder stats, ItemStack gun, LivingEntity shooter) {
        ModernKineticGunItem gunItem = (ModernKineticGunItem) (Object) this;
        int baseAmount = TimelessAPI.getCommonGunIndex(gunItem.getGunId(gun))
                .map(index -> Math.max(index.getBulletData().getBulletAmount(), 1)).orElse(1);
        // modifyProperty receives the count derived from the gun index as its starting value. Both
        // that count and the modified result are clamped to at least 1, and a gun with no common
        // index counts as 1.
        return Math.max(1, gunItem.modifyProperty(stats, gun, shooter, "bullet_amount", Integer.class,
                Integer.valueOf(baseAmount)).intValue());
    }

    @Unique private static boolean taczDeadEye$isGuaranteedPellet(int bulletIndex, int pelletCount) {
        // Flags about 80% of pellets, spread evenly: target rounds 0.8 × count, and pellet i is
        // chosen when floor(i × target / count) steps up at i+1. For 8 pellets, target is 6 and
        // indices 1, 2, 3, 5, 6 and 7 qualify. Each full cycle flags exactly target pellets, and
        // floorMod wraps negative or oversized indices into range.
        int target = Math.max(1, Math.round(pelletCount * 0.8F));
        int pellet = Math.floorMod(bulletIndex, pelletCount);
        return ((pellet + 1) * target) / pelletCount > (pellet * target) / pelletCount;
    }

    @Unique private void taczDeadEye$runNativeShotgunSpread(ShooterDataHolder stats, ItemStack gun, LivingEntity shooter,
            Projectile bullet, int bulletIndex, float speed, float inaccuracy, float pitch, float yaw) {
        TACZ_DEAD_EYE$CALLING_NATIVE_SPREAD.set(true);
        try {
            ((ModernKineticGunItem) (Object) this).doBulletSpread(stats, gun, shooter, bullet, bulletIndex, speed,
                    Math.max(0.0F, inaccuracy * TACZ_DEAD_EYE$SHOTGUN_SPREAD_SCALE), pitch, yaw);
        } finally {
            TACZ_DEAD_EYE$CALLING_NATIVE_SPREAD.remove();
        }
    }
}
