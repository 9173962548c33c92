/*
 * Gives DeadEyeController the first chance at the client's startUseItem. If
 * tryExecuteProjectileVolley(true) returns true, the native use is cancelled so the item isn't
 * also used normally; on false, vanilla behaviour runs unchanged.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftUseItemMixin {
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$fireChargedCrossbow(CallbackInfo callback) {
        if (DeadEyeController.tryExecuteProjectileVolley(true)) callback.cancel();
    }
}
