/*
 * Checks what a fresh world sees right after loading: the channel size, defaults in both config
 * files, attached player data, the mod's key mappings and the /deadeye reply. The second test
 * edits the server config between two worlds and restores it afterwards.
 */
package com.tacz.deadeye;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.capability.DeadEyeProvider;

/** J1: the loader starts the mod with 002's wiring live, and J23: the server config file is read. */
class StartTest {
    @Test
    void loaderStartsTheModWithOnlyTheLiveWiring() throws Exception {
        Game game = Game.start("Starter");
        try {
            assertEquals(19, NetworkRegistry.findChannel(new ResourceLocation("tacz_deadeye", "main")).messageCount());
            Path config = FMLPaths.CONFIGDIR.get();
            assertTrue(Files.readString(config.resolve("tacz_deadeye-client.toml")).contains("offsetX = 0"));
            assertTrue(Files.readString(config.resolve("tacz_deadeye-server.toml")).contains("tier2RequiredHits = 150"));
            assertTrue(DeadEyeProvider.get(game.player).isPresent());
            // 002 registers seven key mappings; 001's two would be duplicates of its names.
            assertEquals(7, KeyMapping.all().stream().filter(key -> key.getName().startsWith("key.tacz_deadeye.")).count());
            assertTrue(game.command(game.player, "/deadeye").contains("selected (Tier 1 unlocked)"));
        } finally {
            game.stop();
        }
    }

    @Test
    void editedServerConfigIsWhatTheGameReads() throws Exception {
        Game first = Game.start("Editor");
        first.stop();
        Path file = FMLPaths.CONFIGDIR.get().resolve("tacz_deadeye-server.toml");
        // The first world is stopped before the edit so the second start reads the file anew; of
        // the three tier thresholds in the reply, only the first changes, from 150 to 5.
        Files.writeString(file, Files.readString(file).replace("tier2RequiredHits = 150", "tier2RequiredHits = 5"));
        Game second = Game.start("Editor");
        try {
            assertTrue(second.command(second.player, "/deadeye").contains("Tier hits 5/300/450"));
        } finally {
            second.stop();
            // Restores the default even when the assertion failed, so later tests in the same JVM
            // read tier2RequiredHits = 150 again.
            Files.writeString(file, Files.readString(file).replace("tier2RequiredHits = 5", "tier2RequiredHits = 150"));
        }
    }
}
