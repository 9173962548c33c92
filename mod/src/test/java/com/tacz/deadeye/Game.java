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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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

    /**
     * A tap of the Dead Eye key (Caps Lock): pressed for a tick, released, one more tick (the client
     * sends its request), and one for the server's answer to reach the client.
     */
    public void tapToggleKey() { tapToggleKey(client); }

    /** The same tap on any client, a restarted world's too; its integrated server ticks with it. */
    public static void tapToggleKey(Minecraft client) {
        client.keyPress(280, 0, 1, 0);
        tick(client, 1);
        client.keyPress(280, 0, 0, 0);
        tick(client, 2);
    }

    /** A new entity of the type standing dx to the side (+x) and dz ahead (+z) of the player. */
    public <T extends Entity> T spawn(EntityType<T> type, double dx, double dz) {
        T entity = type.create(player.m_284548_());
        entity.setPos(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz);
        player.m_284548_().addFreshEntity(entity);
        return entity;
    }

    /** One game tick: the server's, then the client's. */
    public void tick(int ticks) { tick(client, ticks); }

    private static void tick(Minecraft client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.m_91092_().tickServer();
            client.tick();
        }
    }

    public void stop() {
        client.stop();
        server.stop();
    }
}
