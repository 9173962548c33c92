/*
 * Tests the per-player profile file the mod keeps in its config folder. A level command's progress
 * must reach the file, and an edit to the file must reach both the server data and the client
 * controller. Edits made while the player is away are clamped when the player returns. A malformed
 * file is moved aside as a dead_eye_players.invalid-… backup and rewritten from the live profiles.
 * The tests tick 20 at a time so the file can be written or read back between steps.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;

/** J19: config/Dead Eye configs/dead_eye_players.json holds each player's profile and is read back while the server runs. */
class PlayerProfilesTest {
    @Test
    void progressIsWrittenToTheFileAndAnEditReachesTheOnlinePlayer() throws Exception {
        Game game = Game.start("Rancher");
        try {
            game.server.m_6846_().op(game.player);
            game.command(game.player, "/deadeye level 2");
            game.tick(20);
            // Reading the JSON back from disk shows the level command's progress reached the file
            // within 20 ticks.
            assertEquals(150, profile(game.player).get("hits").getAsInt());

            // The plain text replace depends on the file containing exactly "hits": 150 with that
            // spacing; otherwise nothing changes and the next checks fail.
            Files.writeString(PlayerProfiles.profileFile(), Files.readString(PlayerProfiles.profileFile()).replace("\"hits\": 150", "\"hits\": 220"));
            game.tick(20);
            assertEquals(220, DeadEyeProvider.getOrThrow(game.player).getHits());
            // The edit reaches the client controller as well as the server data.
            assertEquals(220, DeadEyeController.getHits());
        } finally {
            game.stop();
        }
    }

    @Test
    void editsAreClampedToTheStoredTierAndABrokenFileIsKeptAside() throws Exception {
        Game game = Game.start("Wrangler");
        try {
            ServerPlayer player = game.player;
            game.tick(20);
            // The player is removed so the edit is made while they are offline and read when they
            // are placed again.
            game.server.m_6846_().remove(player);
            String json = Files.readString(PlayerProfiles.profileFile());
            Files.writeString(PlayerProfiles.profileFile(), json.replace("\"deadEyeLevel\": 1", "\"deadEyeLevel\": 3").replace("\"hits\": 0", "\"hits\": 5000"));
            player = game.server.m_6846_().placeNewPlayer("Wrangler");
            DeadEyeData data = DeadEyeProvider.getOrThrow(player);
            // The tier edit to 3 is kept, while the hits edit of 5000 comes back as 449.
            assertEquals(449, data.getHits(), "hits stay below the next tier's requirement");
            assertEquals(DeadEyeTier.TIER_3, data.getUnlockedTier());

            List<Path> before = backups();
            // An unterminated object with a key that is not a UUID makes the file unreadable.
            Files.writeString(PlayerProfiles.profileFile(), "{\"players\": {\"not a uuid\": 1");
            game.tick(20);
            List<Path> kept = backups();
            // Removing the earlier backups leaves only those created by this broken write.
            kept.removeAll(before);
            assertEquals(1, kept.size());
            assertEquals("{\"players\": {\"not a uuid\": 1", Files.readString(kept.get(0)));
            assertEquals(449, profile(player).get("hits").getAsInt(), "the file is written again from the live profiles");
            assertEquals(449, data.getHits());
            game.tick(20);
            // After the rewrite, the /deadeye reply still reports the edited tier.
            assertTrue(game.command(player, "/deadeye").contains("(Tier 3 unlocked)"));
        } finally {
            game.stop();
        }
    }

    private static JsonObject profile(ServerPlayer player) throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(PlayerProfiles.profileFile())).getAsJsonObject();
        // Profiles sit under "players", keyed by the string form of m_20148_ for the player.
        return root.getAsJsonObject("players").getAsJsonObject(player.m_20148_().toString());
    }

    private static List<Path> backups() throws Exception {
        try (Stream<Path> files = Files.list(PlayerProfiles.profileFile().getParent())) {
            // The result is copied into an ArrayList so the caller can removeAll;
            // try-with-resources closes the directory stream.
            return new ArrayList<>(files.filter(file -> file.getFileName().toString().startsWith("dead_eye_players.invalid-")).toList());
        }
    }
}
