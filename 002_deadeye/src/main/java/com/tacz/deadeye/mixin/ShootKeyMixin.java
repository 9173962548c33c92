package com.tacz.deadeye.mixin;

import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.guns.client.input.ShootKey;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Lets the TaCZ fire key send the Dead Eye volley instead of its shot when marks are set.
@Mixin(value = ShootKey.class, remap = false)
public abstract class ShootKeyMixin {
    /**
     * Injected where each handler has decided to shoot, so only a press of the fire key (or its
     * held automatic fire) can start the volley.
     */
    @Inject(method = {"autoShoot", "semiShoot"}, at = @At(value = "INVOKE", remap = false,
            target = "Lcom/tacz/guns/api/client/gameplay/IClientPlayerGunOperator;shoot()Lcom/tacz/guns/api/entity/ShootResult;"),
            cancellable = true, remap = false)
    private static void taczDeadEye$fireVolley(CallbackInfo callback) {
        if (DeadEyeController.tryExecuteVolley()) callback.cancel();
    }
}
