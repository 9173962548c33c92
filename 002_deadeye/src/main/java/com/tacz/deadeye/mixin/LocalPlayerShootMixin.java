package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.client.gameplay.LocalPlayerShoot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Sends the Dead Eye volley in place of the local player's TaCZ shot when marks are set.
@Mixin(value = LocalPlayerShoot.class, remap = false)
public abstract class LocalPlayerShootMixin {
    @Inject(method = "shoot", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczDeadEye$fireVolley(CallbackInfoReturnable<ShootResult> callback) {
        if (DeadEyeController.tryExecuteVolley()) callback.setReturnValue(ShootResult.SUCCESS);
    }
}
