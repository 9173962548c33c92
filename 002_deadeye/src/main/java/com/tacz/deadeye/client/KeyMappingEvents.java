/*
 * Registers seven key mappings on the client mod event bus: five from DeadEyeController and the
 * two reaction keys from DeadEyeHandler. Forge needs this registration for a KeyMapping to be
 * listed and rebindable in the controls.
 */
package com.tacz.deadeye.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_deadeye", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KeyMappingEvents {
   private KeyMappingEvents() {
   }

   @SubscribeEvent
   public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
      event.register(DeadEyeController.TOGGLE_KEY);
      event.register(DeadEyeController.VEHICLE_EAGLE_KEY);
      event.register(DeadEyeController.INFO_KEY);
      event.register(DeadEyeController.MARK_KEY);
      event.register(DeadEyeController.LEGEND_MARK_KEY);
      event.register(DeadEyeHandler.GREET_KEY);
      event.register(DeadEyeHandler.ANTAGONIZE_KEY);
   }
}
