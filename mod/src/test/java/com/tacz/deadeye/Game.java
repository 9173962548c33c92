package com.tacz.deadeye;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Plays the host for a test: the mod is loaded once per JVM, as the game loads it; each test then
 * starts a singleplayer world of its own with one player and the client.
 */
public final class Game {
    public static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("deadeye-game");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        ModLoader.loadMods(GAME_DIR, Dist.CLIENT);
    }

    public final IntegratedServer server;
    public final ServerPlayer player;
    public final Minecraft client;

    private Game(Path worldDir, String playerName) {
        server = new IntegratedServer(worldDir);
        server.start();
        player = server.m_6846_().placeNewPlayer(playerName);
        client = Minecraft.start(server, player);
    }

    /** A fresh world (and a fresh player profile file) with the player and its client. */
    public static Game start(String playerName) {
        try {
            Files.deleteIfExists(FMLPaths.CONFIGDIR.get().resolve("Dead Eye configs").resolve("dead_eye_players.json"));
            return new Game(Files.createTempDirectory(GAME_DIR, "world"), playerName);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Runs a command line as the player and returns what it printed to the player's chat. */
    public String command(ServerPlayer as, String line) {
        List<Component> chat = as.getChatLog();
        int before = chat.size();
        server.getCommands().performPrefixedCommand(as.createCommandSourceStack(), line);
        StringBuilder printed = new StringBuilder();
        chat.subList(before, chat.size()).forEach(message -> printed.append(message.getString()).append('\n'));
        return printed.toString();
    }

    /** One game tick: the server's, then the client's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    public void stop() {
        client.stop();
        server.stop();
    }
}
