/*
 * Registers DeadEyeData as a capability type when Forge fires its capability registration event;
 * the class only holds this static handler and cannot be instantiated.
 */
package com.tacz.deadeye.capability;

import com.tacz.deadeye.DeadEyeMod;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class DeadEyeCapabilityRegistration {
    private DeadEyeCapabilityRegistration() {
    }

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(DeadEyeData.class);
    }
}
