/*
 * Registers DeadEyeData as a capability type during the mod-bus RegisterCapabilitiesEvent, which
 * DeadEyeCapability.INSTANCE needs before it can resolve. Forge finds this static subscriber by
 * its annotation.
 */
package com.tacz.deadeye.capability;

import com.tacz.deadeye.DeadEyeMod;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = DeadEyeMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DeadEyeCapabilityEvents {
    private DeadEyeCapabilityEvents() {
    }

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(DeadEyeData.class);
    }
}
