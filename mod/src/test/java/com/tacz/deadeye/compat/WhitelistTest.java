/*
 * Checks the Dead Eye whitelist through chat commands. An op turns the list on or off and names
 * players, and each test taps the toggle key to see who may turn Dead Eye on. The first test
 * restarts on the same game directory to show the list and its on state were kept. The second test
 * removes an active player from the list and checks they are turned off on both server and client.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;

/** J18: with the whitelist on, only listed players may turn Dead Eye on, and the list outlives a restart. */
class WhitelistTest {
    @Test
    void onlyListedPlayersToggleDeadEyeAndTheListSurvivesARestart() {
        Game game = Game.start("Drifter");
        // Stays null until the restart, and the finally block uses it to decide which server and
        // client to stop.
        IntegratedServer restarted = null;
        try {
            ServerPlayer admin = game.server.m_6846_().placeNewPlayer("Marshal");
            game.server.m_6846_().op(admin);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));

            // The list is on but still empty, so Drifter's tap below is refused.
            assertEquals("Dead Eye whitelist enabled\n", game.command(admin, "/deadeye whitelist true"));
            game.tapToggleKey();
            assertFalse(DeadEyeProvider.getOrThrow(game.player).isActive(), "a player not listed cannot turn Dead Eye on");

            // The same command with a name adds that player if not listed and removes them if
            // listed, as the Outlaw test shows.
            assertEquals("Dead Eye whitelist updated; added: Drifter\n", game.command(admin, "/deadeye whitelist Drifter"));
            game.tapToggleKey();
            assertTrue(DeadEyeProvider.getOrThrow(game.player).isActive());
            assertTrue(DeadEyeController.isActive());
            assertEquals("Dead Eye whitelist: enabled, players: Drifter\n", game.command(admin, "/deadeye whitelist"));

            // The first game is stopped before a new server is built on its game directory, so the
            // list must be read back from disk.
            game.stop();
            restarted = new IntegratedServer(game.server.getGameDir());
            restarted.start();
            ServerPlayer stranger = restarted.m_6846_().placeNewPlayer("Stranger");
            Minecraft client = Minecraft.start(restarted, stranger);
            stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
            // Drifter returns as an op only to run commands; the toggle is tested on the
            // stranger's client.
            ServerPlayer drifter = restarted.m_6846_().placeNewPlayer("Drifter");
            restarted.m_6846_().op(drifter);
            Game.tapToggleKey(client);
            assertFalse(DeadEyeProvider.getOrThrow(stranger).isActive(), "the list is still on after the restart");
            assertEquals("Dead Eye whitelist: enabled, players: Drifter\n", command(restarted, drifter, "/deadeye whitelist"));
            command(restarted, drifter, "/deadeye whitelist Stranger");
            Game.tapToggleKey(client);
            assertTrue(DeadEyeProvider.getOrThrow(stranger).isActive());
        } finally {
            // After the restart, the first game is already stopped, so only the new client and
            // server need stopping.
            if (restarted != null) {
                Minecraft.m_91087_().stop();
                restarted.stop();
            } else {
                game.stop();
            }
        }
    }

    @Test
    void removingAnActivePlayerFromTheListDeactivatesIt() {
        Game game = Game.start("Outlaw");
        try {
            game.server.m_6846_().op(game.player);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
            game.command(game.player, "/deadeye whitelist Outlaw");
            // Outlaw is listed before the list is turned on, so the tap below succeeds.
            game.command(game.player, "/deadeye whitelist true");
            game.tapToggleKey();
            assertTrue(DeadEyeProvider.getOrThrow(game.player).isActive());

            // Removing a player who is active turns Dead Eye off for them and reports the count.
            assertEquals("Dead Eye whitelist updated; removed: Outlaw; deactivated 1 player(s)\n",
                    game.command(game.player, "/deadeye whitelist Outlaw"));
            assertFalse(DeadEyeProvider.getOrThrow(game.player).isActive());
            // A client tick lets the client controller pick up the server's deactivation.
            game.client.tick();
            assertFalse(DeadEyeController.isActive());
            assertEquals("Dead Eye and Eagle Eye: not whitelisted", last(game.player.getActionBarLog()));

            game.command(game.player, "/deadeye whitelist false");
            game.tapToggleKey();
            assertTrue(DeadEyeProvider.getOrThrow(game.player).isActive(), "with the list off everybody may");
        } finally {
            game.stop();
        }
    }

    /**
     * Runs a command for a player on any server. It returns the chat messages it produced, one per
     * line with a trailing newline, in the same format Game.command gives.
     */
    private static String command(IntegratedServer server, ServerPlayer as, String line) {
        int before = as.getChatLog().size();
        server.getCommands().performPrefixedCommand(as.createCommandSourceStack(), line);
        StringBuilder printed = new StringBuilder();
        as.getChatLog().subList(before, as.getChatLog().size()).forEach(message -> printed.append(message.getString()).append('\n'));
        return printed.toString();
    }

    /**
     * The newest entry; an empty log throws.
     */
    private static String last(List<Component> log) {
        return log.get(log.size() - 1).getString();
    }
}
