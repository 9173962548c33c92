/*
 * Runs before the vanilla release logic, and when the controller reports a fired volley the
 * release is cancelled so the drawn item does not also shoot normally.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Fires the Dead Eye bow or trident volley when a drawn item is released.
@Mixin(MultiPlayerGameMode.class)
public abstract class MultiPlayerGameModeReleaseMixin {
    @Inject(method = "releaseUsingItem", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$fireDrawnVolley(Player player, CallbackInfo callback) {
        // When the controller answers false, vanilla release proceeds untouched.
        if (DeadEyeController.tryExecuteProjectileVolley(false)) callback.cancel();
    }
}
