/*
 * Brings up the whole game in one process and prints checks along the way. The server is started
 * before a player is placed, and the client attaches to that server and player. The frame is
 * rendered only after one server tick and one client tick, and the server is stopped last.
 */
package com.tacz.deadeye.example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;

import com.tacz.deadeye.capability.DeadEyeProvider;

/**
 * The start: plays the host's part once. It loads the mod as Forge does, starts a singleplayer
 * world with one player and the client, runs /deadeye as that player, ticks once and saves a frame
 * of the HUD.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // The first argument picks the game directory; without one it falls back to run, made
        // absolute so later resolves do not depend on the working directory.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        System.out.println("Messages on tacz_deadeye:main: "
                + NetworkRegistry.findChannel(new ResourceLocation("tacz_deadeye", "main")).messageCount());

        IntegratedServer server = new IntegratedServer(gameDir);
        server.start();
        ServerPlayer player = server.m_6846_().placeNewPlayer("Dev");
        Minecraft client = Minecraft.start(server, player);
        System.out.println("Dead Eye data attached to " + player.m_6302_() + ": " + DeadEyeProvider.get(player).isPresent());
        // Loading the mod is expected to have written both files under config, so each line prints
        // true or false beside its name.
        for (String config : new String[] {"tacz_deadeye-client.toml", "tacz_deadeye-server.toml"}) {
            System.out.println("Config written: " + Files.exists(gameDir.resolve("config").resolve(config)) + " " + config);
        }

        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/deadeye");
        for (Component line : player.getChatLog()) {
            System.out.println("/deadeye -> " + line.getString());
        }

        server.tickServer();
        client.tick();
        Path frame = gameDir.resolve("hud.png");
        client.renderFrame(frame);
        System.out.println("HUD frame: " + frame);
        server.stop();
    }
}
