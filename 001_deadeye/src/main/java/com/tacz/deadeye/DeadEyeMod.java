package com.tacz.deadeye;

import com.tacz.deadeye.network.DeadEyeNetwork;
import com.tacz.deadeye.registry.ModSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DeadEyeMod.MOD_ID)
public final class DeadEyeMod {
    public static final String MOD_ID = "tacz_deadeye";

    public DeadEyeMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Sound events must join the mod bus during construction, before registry events fire.
        ModSounds.SOUND_EVENTS.register(modEventBus);
        DeadEyeNetwork.register();
    }
}
