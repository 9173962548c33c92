/*
 * Runs commands as real chat lines and checks both the reply text and, after a client tick, the
 * values the client controller holds. The second test covers refusals for non-ops, range errors
 * and an unknown target.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;

/** J20: the /deadeye and /eagleeye commands, as the loader registers them, change a player's data. */
class CommandsTest {
    @Test
    void opCommandsChangeThePlayersDataAndItsClientSeesIt() {
        Game game = Game.start("Gunslinger");
        try {
            // A second, op player acts as admin so name-targeted forms can be told apart from
            // self-targeted ones.
            ServerPlayer admin = game.server.m_6846_().placeNewPlayer("Sheriff");
            game.server.m_6846_().op(admin);
            game.server.m_6846_().op(game.player);

            assertTrue(game.command(admin, "/deadeye level 3 Gunslinger")
                    .startsWith("Dead Eye for Gunslinger: Tier 3 selected (Tier 3 unlocked)"));
            game.client.tick(); // each change reaches the client at its next tick
            // Level 3 sets hits to 300, the default Tier 3 requirement, so the client sees the
            // count along with the tier.
            assertEquals(300, DeadEyeController.getHits());
            assertEquals(DeadEyeTier.TIER_3, DeadEyeController.getTier());

            assertTrue(game.command(game.player, "/deadeye bar 40").contains("Bar 40%"));
            game.client.tick();
            assertEquals(40.0F, DeadEyeController.getMeter());
            game.command(game.player, "/deadeye drainlevel 2");
            assertTrue(game.command(game.player, "/deadeye duration 2 30").contains("Drain 2 (30s full bar)"));
            assertTrue(game.command(game.player, "/deadeye requirement 4 600").contains("Tier hits 150/300/600"));
            game.client.tick();
            assertEquals(600, DeadEyeController.getTier4RequiredHits());
            assertEquals(2400L, DeadEyeController.getUsageTicks());

            // Defaults restores the drain 2 duration and the tier thresholds, which the client
            // then sees as the Tier 4 requirement of 450 again.
            String defaults = game.command(game.player, "/deadeye defaults");
            assertTrue(defaults.contains("Drain 2 (25.66s full bar)") && defaults.contains("Tier hits 150/300/450"), defaults);
            game.client.tick();
            assertEquals(450, DeadEyeController.getTier4RequiredHits());

            // A 10 second cooldown is stored as 200 ticks, 20 per second, as the final assertion
            // checks.
            assertEquals("Eagle Eye for Gunslinger: Max duration 10s, Cooldown 10s, Infinite false\n",
                    game.command(admin, "/eagleeye cooldown 10 Gunslinger"));
            assertEquals("Eagle Eye: Max duration 10s, Cooldown 10s, Infinite false\n", game.command(game.player, "/eagleeye cooldown 10"));
            assertEquals(200, DeadEyeProvider.getOrThrow(game.player).getEagleEyeCooldownTicksSetting());
        } finally {
            game.stop();
        }
    }

    @Test
    void nonOpIsRefusedBalanceCommandsAndOutOfRangeArgumentsAreErrors() {
        Game game = Game.start("Greenhorn");
        try {
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            // Without op, level is reported as an incorrect argument and a bare /eagleeye as
            // unknown, and neither changes the hits.
            assertEquals("Incorrect argument for command\ndeadeye level 3<--[HERE]\n", game.command(game.player, "/deadeye level 3"));
            assertEquals("Unknown or incomplete command, see below for error\neagleeye<--[HERE]\n",
                    game.command(game.player, "/eagleeye"));
            assertEquals(0, data.getHits());

            // The GUI setting is open to non-ops for their own player; adding a target name is
            // refused.
            assertEquals("Dead Eye GUI: simple\n", game.command(game.player, "/deadeye gui simple"));
            assertTrue(data.isSimpleHud());
            assertTrue(game.command(game.player, "/deadeye gui simple Greenhorn").startsWith("Incorrect argument for command\n"));

            game.server.m_6846_().op(game.player);
            // The bar argument is bounded at 100, so the parser rejects 400, and an unknown name
            // fails before anything is set, leaving the meter at its starting 100.
            assertEquals("Integer must not be more than 100, found 400\n...adeye bar 400<--[HERE]\n",
                    game.command(game.player, "/deadeye bar 400"));
            assertEquals("No player was found\n", game.command(game.player, "/deadeye bar 50 Nobody"));
            assertEquals(100.0F, data.getMeter());
        } finally {
            game.stop();
        }
    }
}
