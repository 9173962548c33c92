/*
 * Opens the tier screen with key presses alone and checks its drawn summary line. It then clicks
 * rows by screen height and checks the tier at both the server and the client.
 */
package com.tacz.deadeye.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;

/** J6 and J5: Ctrl+Tab opens the tier screen; a click on an unlocked row selects that tier at the server. */
class DeadEyeScreenTest {
    @Test
    void ctrlTabOpensTheTierScreenWhereAClickSelectsAnUnlockedTier() {
        Game game = Game.start("Chooser");
        try {
            // Op lets the level command run; level 2 unlocks and selects Tier 2, as the screen's
            // summary line then shows.
            game.server.m_6846_().op(game.player);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            game.command(game.player, "/deadeye level 2");
            // Ctrl is held around the whole Tab press and released after it, so the tap reads as
            // Ctrl+Tab.
            game.client.keyPress(341, 0, 1, 0);
            game.client.keyPress(258, 0, 1, 2);
            game.client.keyPress(258, 0, 0, 2);
            game.client.keyPress(341, 0, 0, 0);
            game.tick(1);
            assertInstanceOf(DeadEyeScreen.class, game.client.f_91080_);
            List<String> text = game.client.renderFrame(Game.GAME_DIR.resolve("tier-screen.png")).getDrawnText();
            assertTrue(text.stream().anyMatch(line -> line.startsWith(
                    "Using Tier 2 — Gunslinger   •   Highest Tier 2   •   150 / 300 hits to Tier 3")), text.toString());
            // The label drawn right after the Tier 2 heading must be ACTIVE, so the order of the
            // drawn text matters.
            assertEquals("ACTIVE", text.get(text.indexOf("Tier 2 — Gunslinger Mode") + 1));

            click(game, 90); // the Tier 1 row
            assertEquals(1, data.getTier().getNumber(), "selected at the server");
            assertEquals(1, DeadEyeController.getTier().getNumber(), "and confirmed to the client");

            click(game, 210); // the Tier 3 row, still locked
            assertEquals(1, data.getTier().getNumber());
            NetworkHandler.sendSelectTier(3); // the request itself, refused above the unlocked tier
            game.tick(1);
            assertEquals(1, data.getTier().getNumber());
            assertEquals(2, data.getUnlockedTier().getNumber());
        } finally {
            game.stop();
        }
    }

    /**
     * Presses and releases the left button at x = 200 and the given height, then ticks once so the
     * selection request and its answer can pass.
     */
    private static void click(Game game, int y) {
        game.client.moveMouse(200, y);
        game.client.mouseClick(0, 1);
        game.client.mouseClick(0, 0);
        game.tick(1);
    }
}
