/*
 * Brackets Superb Warfare's client shot handler while DeadEyeController reports recoil suppressed.
 * The local player's m_20184_ vector is saved at HEAD and written back through m_20256_ at RETURN,
 * undoing any change the handler made to it, and the handler's static recoil values are zeroed.
 * The camera-angle handler is cancelled outright under suppression and zeroes them too. @Pseudo
 * lets the target class be absent without failing.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels Superb Warfare's client-side shot kick and camera recoil while recoil is suppressed. */
@Pseudo
@Mixin(targets = "com.atsuishio.superbwarfare.event.ClientEventHandler", remap = false)
public abstract class SuperbWarfareRecoilMixin {
    /**
     * Shadowed statics of the target class. Their names and types must match it exactly, since
     * clearRecoilState writes them directly.
     */
    @Shadow public static double fireRecoilTime;
    @Shadow public static double firePosTimer;
    @Shadow public static double fireRotTimer;
    @Shadow public static double firePosZ;
    @Shadow public static double recoilHorizon;
    @Shadow public static double recoilY;
    @Shadow public static double recoilForce;
    @Shadow public static double lerpShake;

    /**
     * Holds a value only between the HEAD and RETURN hooks of a single handleClientShoot call.
     */
    @Unique private Vec3 taczDeadEye$savedMovement;

    @Inject(method = "handleClientShoot", at = @At("HEAD"))
    private void taczDeadEye$saveMovement(CallbackInfo callback) {
        if (!DeadEyeController.isRecoilSuppressed()) {
            // Cleared so that a vector saved during an earlier suppressed shot is never restored
            // later.
            taczDeadEye$savedMovement = null;
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        taczDeadEye$savedMovement = player == null ? null : player.m_20184_();
    }

    @Inject(method = "handleClientShoot", at = @At("RETURN"))
    private void taczDeadEye$removeShotKick(CallbackInfo callback) {
        if (!DeadEyeController.isRecoilSuppressed()) {
            taczDeadEye$savedMovement = null;
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // If suppression began after HEAD, nothing was saved, so movement is left as it is but
        // recoil is still cleared.
        if (player != null && taczDeadEye$savedMovement != null) player.m_20256_(taczDeadEye$savedMovement);
        taczDeadEye$savedMovement = null;
        taczDeadEye$clearRecoilState();
    }

    @Inject(method = "handleWeaponFire(Lnet/minecraftforge/client/event/ViewportEvent$ComputeCameraAngles;Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$disableCameraKick(CallbackInfo callback) {
        if (DeadEyeController.isRecoilSuppressed()) {
            taczDeadEye$clearRecoilState();
            callback.cancel();
        }
    }

    @Unique
    private static void taczDeadEye$clearRecoilState() {
        fireRecoilTime = 0.0D;
        firePosTimer = 0.0D;
        fireRotTimer = 0.0D;
        firePosZ = 0.0D;
        recoilHorizon = 0.0D;
        recoilY = 0.0D;
        recoilForce = 0.0D;
        lerpShake = 0.0D;
    }
}
