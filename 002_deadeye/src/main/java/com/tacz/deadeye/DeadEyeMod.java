/*
 * Forge creates this class once at mod load, and its constructor does all the startup wiring. It
 * registers a client config for the HUD and a server config for gameplay, attaches the sound
 * registry to the mod event bus, and sets up networking and optional integration subscribers.
 */
package com.tacz.deadeye;

import com.mojang.logging.LogUtils;
import com.tacz.deadeye.compat.OptionalIntegrations;
import com.tacz.deadeye.config.GameplayConfig;
import com.tacz.deadeye.config.HudConfig;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.sound.ModSounds;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(DeadEyeMod.MOD_ID)
public final class DeadEyeMod {
    public static final String MOD_ID = "tacz_deadeye";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DeadEyeMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, HudConfig.SPEC, MOD_ID + "-client.toml");
        // The server file holds the gameplay defaults that DeadEyeData falls back to whenever a
        // player has no override set.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, GameplayConfig.SPEC, MOD_ID + "-server.toml");
        ModSounds.SOUND_EVENTS.register(modEventBus);
        NetworkHandler.register();
        OptionalIntegrations.registerOptionalSubscribers();
    }
}
