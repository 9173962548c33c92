/*
 * Whenever the controller reports an entity as highlighted in either mode, this forces the vanilla
 * glow check to answer true; every other entity falls through to the game's own test.
 */
package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Draws Dead Eye and Eagle Eye highlighted entities with the glowing outline.
@Mixin(Minecraft.class)
public abstract class MinecraftGlowMixin {
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void taczDeadEye$glowHighlighted(Entity entity, CallbackInfoReturnable<Boolean> callback) {
        // Only a positive answer is set, so returning without a value leaves vanilla's glowing
        // rules in charge.
        if (DeadEyeController.isHighlighted(entity) || DeadEyeController.isEagleHighlighted(entity)) callback.setReturnValue(true);
    }
}
