/*
 * Taps the toggle key in a started game and checks Dead Eye on both the server data and the client
 * controller. With a bow it turns on and raises gamma. It then drains the meter at the rate for
 * the current drain level and raises that level after 2400 ticks of use. It ends when bar and core
 * are emptied by command, restoring gamma and playing the end sound. Other tests show that a TaCZ
 * gun toggles it the same way, and that activation is refused without a weapon, without ammunition
 * or without meter. They also show that the per-level durations come from the config unless the
 * player sets their own.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.guns.init.ModItems;

/** J3: a tap of the toggle key (Caps Lock) turns Dead Eye on and off; it drains, levels up its drain and ends when empty. */
class DeadEyeToggleTest {
    /**
     * Converts a duration for a full 100-point meter into a per-tick drain at 20 ticks a second:
     * 10 seconds gives 100 / 200 = 0.5 a tick, the value checked at 262.
     */
    static float drainPerTick(double seconds) {
        return (float) (100.0D / (seconds * 20.0D));
    }

    @Test
    void tapWithABowTurnsDeadEyeOnThenItDrainsLevelsUpAndEnds() {
        Game game = Game.start("Toggler");
        try {
            game.server.m_6846_().op(game.player);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            game.player.m_150109_().setItem(9, new ItemStack(Items.ARROW, 16));
            game.tapToggleKey();
            assertTrue(data.isActive(), "on at the server");
            assertTrue(DeadEyeController.isActive(), "on at the client");
            // The option's value is read back to show the raise went through the option itself.
            assertEquals(1.5D, game.client.f_91066_.m_231927_().m_231551_(), "gamma raised through the option's accessor");

            float meter = data.getMeter();
            game.tick(20);
            // After 20 ticks the meter has fallen by 20 times the level-1 rate; 0.01 of slack
            // absorbs float rounding.
            assertEquals(meter - 20 * drainPerTick(23.03039929152717), data.getMeter(), 0.01F, "level 1 drain from the config");
            // 99.79 is 100 less 21 drops of 0.01: the 20 ticks plus the tick Dead Eye turned on.
            assertEquals(99.79F, data.getCore(), 0.001F, "the core loses 0.01 a tick while the meter pays, from the tick it turns on");

            // A full bar lasting an hour keeps it running until 2400 ticks of use raise the drain level.
            game.command(game.player, "/deadeye duration 1 3600");
            // Only the remaining usage ticks are run, so the level rises exactly when usage
            // reaches 2400.
            game.tick(2400 - (int) data.getUsageTicks());
            assertEquals(2, data.getDrainLevel());
            assertEquals("Dead Eye Drain Level 2!", last(game.player.getActionBarLog()));
            game.tick(5); // dirty state reaches the client every fifth tick
            assertEquals(2, DeadEyeController.getDrainLevel());

            // Bar and core are set low by command so the next ticks end Dead Eye without waiting
            // for the drain.
            game.command(game.player, "/deadeye bar 0");
            game.command(game.player, "/deadeye core 1");
            // Six ticks cover one five-tick sync, so the client sees the end too.
            game.tick(6);
            assertFalse(data.isActive(), "meter and core empty end it");
            assertFalse(DeadEyeController.isActive());
            assertEquals(1.0D, game.client.f_91066_.m_231927_().m_231551_(), "gamma restored");
            // The last sound played must be the end sound.
            assertEquals("tacz_deadeye:end", game.client.m_91106_().getPlayed()
                    .get(game.client.m_91106_().getPlayed().size() - 1).getSoundEvent().m_11660_().toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void tapWithATaczGunTurnsDeadEyeOnAndTheNextTapOff() {
        Game game = Game.start("Gunslinger");
        try {
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, ModItems.gun("tacz:test_rifle", 30, true));
            // Ammunition in slot 9 satisfies the ammunition check for the rifle.
            game.player.m_150109_().setItem(9, ModItems.ammo("tacz:556x45", 60));
            game.tapToggleKey();
            assertTrue(data.isActive() && DeadEyeController.isActive());
            game.tapToggleKey();
            // The second tap turns it off on both the server and the client.
            assertFalse(data.isActive() || DeadEyeController.isActive());
        } finally {
            game.stop();
        }
    }

    @Test
    void activationIsRefusedWithoutAWeaponAmmunitionOrMeter() {
        Game game = Game.start("Refused");
        try {
            game.server.m_6846_().op(game.player);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            game.tapToggleKey();
            // Nothing in hand: Dead Eye stays off on both sides.
            assertFalse(data.isActive() || DeadEyeController.isActive(), "empty hands");

            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            game.tapToggleKey(); // ends the Eagle Eye the empty-handed tap started
            game.tapToggleKey();
            // A bow with no arrows anywhere is refused, and the reason goes to the action bar.
            assertFalse(data.isActive(), "a bow without arrows");
            assertEquals("Dead Eye: insufficient ammunition", last(game.player.getActionBarLog()));

            game.player.m_150109_().setItem(9, new ItemStack(Items.ARROW, 16));
            game.command(game.player, "/deadeye bar 0");
            game.command(game.player, "/deadeye core 0");
            // One tick lets the emptied bar and core reach the client before the tap.
            game.tick(1);
            game.tapToggleKey();
            NetworkHandler.sendToggle(true); // the request a client sends, refused by the server as well
            game.tick(1);
            // Both the key tap and the raw toggle request leave Dead Eye off.
            assertFalse(data.isActive() || DeadEyeController.isActive(), "no meter and no core");
        } finally {
            game.stop();
        }
    }

    @Test
    void drainStepsFollowTheLevelsDurationsFromTheConfigOrThePlayer() {
        Game game = Game.start("Drainer");
        try {
            game.server.m_6846_().op(game.player);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            // A trident is accepted as the weapon, so the drain can be measured without arrows.
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
            // The command puts Dead Eye straight at drain level 5, with no wait on usage ticks.
            game.command(game.player, "/deadeye drainlevel 5");
            game.tapToggleKey();
            float meter = data.getMeter();
            game.tick(10);
            assertEquals(5, data.getDrainLevel(), "the top level");
            // Ten ticks at the level-5 rate from the config.
            assertEquals(meter - 10 * drainPerTick(34.70439503472633), data.getMeter(), 0.01F);

            // The player's duration for level 5 is now 10 s, so drainPerTick(10) = 0.5 a tick.
            game.command(game.player, "/deadeye duration 5 10");
            meter = data.getMeter();
            game.tick(10);
            // 10 ticks × 0.5 = 5 points off the meter.
            assertEquals(meter - 10 * 0.5F, data.getMeter(), 0.01F, "the player's own 10 s");
        } finally {
            game.stop();
        }
    }

    private static String last(List<Component> messages) {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}
