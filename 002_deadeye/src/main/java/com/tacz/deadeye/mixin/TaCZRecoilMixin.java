/*
 * Cancels TaCZ's static camera-recoil start and application methods at HEAD whenever
 * DeadEyeController reports recoil suppressed, so neither runs any of its body; otherwise both run
 * unchanged.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.guns.client.event.CameraSetupEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Skips TaCZ's client-side camera recoil while recoil is suppressed.
@Mixin(value = CameraSetupEvent.class, remap = false)
public abstract class TaCZRecoilMixin {
    /**
     * The handlers are static because the target methods are; Mixin requires an injector to match
     * its target's static-ness.
     */
    @Inject(method = "initialCameraRecoil", at = @At("HEAD"), cancellable = true, remap = false)
    private static void taczDeadEye$skipRecoilStart(CallbackInfo callback) {
        if (DeadEyeController.isRecoilSuppressed()) callback.cancel();
    }

    @Inject(method = "applyCameraRecoil", at = @At("HEAD"), cancellable = true, remap = false)
    private static void taczDeadEye$skipRecoilApplication(CallbackInfo callback) {
        if (DeadEyeController.isRecoilSuppressed()) callback.cancel();
    }
}
