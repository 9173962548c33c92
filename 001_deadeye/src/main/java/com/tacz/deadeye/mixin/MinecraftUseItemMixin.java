package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets a pending Dead Eye projectile volley take over the use-item input.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftUseItemMixin {
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$fireChargedCrossbow(CallbackInfo callbackInfo) {
        // When a volley fires, the use-item call is cancelled so the held item is not also used.
        if (DeadEyeClient.tryExecuteProjectileVolley(true)) {
            callbackInfo.cancel();
        }
    }
}
