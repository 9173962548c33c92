/*
 * Registers the two client key mappings held in DeadEyeClient, TOGGLE_KEY and INFO_KEY, with Forge
 * so they show up in the controls list and can be polled.
 */
package com.tacz.deadeye.client;

import com.tacz.deadeye.DeadEyeMod;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class DeadEyeClientModEvents {
    private DeadEyeClientModEvents() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(DeadEyeClient.TOGGLE_KEY);
        event.register(DeadEyeClient.INFO_KEY);
    }
}
