package com.tacz.deadeye.mixin;

import com.tacz.deadeye.compat.DeadEyeTiming;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/// Replaces the server's 50 ms tick length with the Deadeye tick length.
/// This mixin is not applied when Citadel is loaded, and `require = 0` keeps
/// a missing constant from failing the boot.
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTickRateMixin {
    /**
     * Every 50L constant in runServer is replaced, not only the tick length. With require = 0,
     * finding no match is not an error.
     */
    @ModifyConstant(method = "runServer", constant = @Constant(longValue = 50L), require = 0)
    private long taczDeadEye$deadEyeTickLength(long defaultTickLength) {
        return DeadEyeTiming.tickLength((MinecraftServer) (Object) this, defaultTickLength);
    }
}
