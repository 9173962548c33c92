/*
 * Drives a started game, with its server, player and client, through the shots that feed Dead
 * Eye's hit count, and checks the tier that count unlocks. The first test sets the tier-2
 * requirement to 2 hits by command. It then shows that a plain bow shot adds nothing, while a Dead
 * Eye arrow and a TaCZ bullet each add one. A kill adds one hit and refills the meter by 7. The
 * second test edits the server config file before the game starts and writes back its original
 * text in the finally block, after the game stops.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.init.ModItems;

/** J4: hits from Dead Eye arrows and TaCZ bullets count toward the tier, at thresholds from the config or the player. */
class DeadEyeTierTest {
    @Test
    void hitsFromADeadEyeArrowAndATaczBulletRaiseTheTierAndAKillRefills() throws Exception {
        Game game = Game.start("Climber");
        try {
            game.server.m_6846_().op(game.player);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            // The two arguments are a tier and its hit count, as the second test's command "3 4"
            // and its assertion show: here tier 2 needs 2 hits.
            game.command(game.player, "/deadeye requirement 2 2");
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            // The arrows go to inventory slot 9, away from the held slot, so the bow draws from
            // the inventory.
            game.player.m_150109_().setItem(9, new ItemStack(Items.ARROW, 16));
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 6);
            shootArrow(game);
            assertTrue(zombie.m_21223_() < 20.0F, "the plain arrow hit");
            // The arrow landed but Dead Eye was off, so the count stays 0.
            assertEquals(0, data.getHits(), "a plain arrow does not count");

            // This tap with a bow in hand turns Dead Eye on; the tap at 51 turns it off again
            // before the gun is equipped.
            game.tapToggleKey();
            shootArrow(game);
            assertEquals(1, data.getHits(), "the Dead Eye arrow counts");
            // One hit is still below the 2 required, so no upgrade message has been shown yet.
            assertTrue(game.player.getActionBarLog().isEmpty());
            game.tapToggleKey();

            // A fresh zombie at the same spot is spawned for the bullet, so the next check does
            // not depend on the arrow damage.
            zombie.m_146870_();
            Zombie next = game.spawn(EntityType.ZOMBIE, 0, 6);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, ModItems.gun("tacz:test_rifle", 30, true));
            // The sky is sampled before the shot so the flash is judged against this exact scene.
            Color sky = pixel(game, "tier-before.png");
            shootGun(game);
            assertTrue(next.m_21223_() < 20.0F, "the bullet hit");
            // With Dead Eye off, the TaCZ bullet still counts, bringing the total to the required
            // 2.
            assertEquals(2, data.getHits(), "a TaCZ bullet counts");
            assertEquals("Dead Eye Upgraded to Tier 2!", last(game.player.getActionBarLog()));
            assertEquals(2, DeadEyeController.getUnlockedTier().getNumber());
            Color flash = pixel(game, "tier-flash.png");
            // Orange means red up and blue down by more than 40 each: a sky of red 100 and blue
            // 200 needs a flash with red above 140 and blue below 160.
            assertTrue(flash.getRed() > sky.getRed() + 40 && flash.getBlue() < sky.getBlue() - 40, "the orange flash: " + flash);

            // The meter is read right before the killing shot, so the refill of 7 is measured
            // against it.
            float meter = data.getMeter();
            shootGun(game);
            assertFalse(next.m_6084_());
            // The killing bullet is one hit, so the count moves from 2 to 3, not 4.
            assertEquals(3, data.getHits(), "a kill counts once");
            assertEquals(meter + 7.0F, data.getMeter(), 0.001F, "and refills the meter by the config's 7");
        } finally {
            game.stop();
        }
    }

    @Test
    void thresholdsComeFromTheServerConfigUnlessThePlayerOverridesThem() throws Exception {
        // The file is read and rewritten before Game.start, so the server loads the lowered
        // thresholds.
        Path config = FMLPaths.CONFIGDIR.get().resolve("tacz_deadeye-server.toml");
        String original = Files.readString(config);
        // String.replace leaves the text unchanged when the exact "= 150" or "= 300" text is
        // missing, and the tier checks below would then fail.
        Files.writeString(config, original.replace("tier2RequiredHits = 150", "tier2RequiredHits = 2")
                .replace("sharpshooterRequiredHits = 300", "sharpshooterRequiredHits = 3"));
        Game game = Game.start("Marksman");
        try {
            game.server.m_6846_().op(game.player);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            BlockPos pos = game.player.m_20183_().offset(0, 0, 6);
            // A target block 6 blocks ahead gives the bullets something to hit without killing
            // anything.
            TargetBlock.place(game.player.m_284548_(), pos, Direction.SOUTH);
            game.player.setItemInHand(InteractionHand.MAIN_HAND, ModItems.gun("tacz:test_rifle", 30, true));
            shootGun(game);
            assertEquals(1, data.getUnlockedTier().getNumber());
            shootGun(game);
            assertEquals(2, data.getUnlockedTier().getNumber(), "at the config's 2 hits");
            assertEquals("Dead Eye Upgraded to Tier 2!", last(game.player.getActionBarLog()));

            // The player's own requirement of 4 hits for tier 3 takes the place of the config's 3.
            game.command(game.player, "/deadeye requirement 3 4");
            shootGun(game);
            assertEquals(3, data.getHits());
            // At 3 hits the config alone would unlock tier 3; the player's 4 holds it at tier 2.
            assertEquals(2, data.getUnlockedTier().getNumber(), "the player's 4 hits, not the config's 3");
            shootGun(game);
            // The fourth hit meets the player's 4 and shows the tier-3 message.
            assertEquals("Dead Eye Upgraded to Tier 3!", last(game.player.getActionBarLog()));
        } finally {
            game.stop();
            // Restoring after game.stop leaves the shared config file as it was for later tests,
            // even when an assertion fails.
            Files.writeString(config, original);
        }
    }

    /** Draws the bow with the use button for a full second and lets go. */
    private static void shootArrow(Game game) {
        // Button 1, action 1 presses and holds use; 25 ticks at 20 a second exceed the full
        // one-second draw.
        game.client.mouseClick(1, 1);
        game.tick(25);
        game.client.mouseClick(1, 0);
        // The 10 ticks let the arrow fly and land before the caller checks hits.
        game.tick(10);
    }

    /** A left click once the gun is drawn and its fire interval has passed (real milliseconds). */
    private static void shootGun(Game game) throws InterruptedException {
        game.tick(1);
        // The fire interval is measured in real time, not ticks, so the thread sleeps 300 ms
        // before pressing.
        Thread.sleep(300);
        game.client.mouseClick(0, 1);
        game.tick(1);
        game.client.mouseClick(0, 0);
        // Five ticks let the shot resolve and the hit reach the data before the caller checks.
        game.tick(5);
    }

    /** A point of the sky in a frame saved now (the flash fades over 1150 real milliseconds). */
    private static Color pixel(Game game, String png) {
        // The pixel at (100, 60) of the saved frame is taken as sky; the frame must be rendered
        // before the 1150 ms fade ends.
        return new Color(game.client.renderFrame(Game.GAME_DIR.resolve(png)).getImage().getRGB(100, 60));
    }

    private static String last(List<Component> messages) {
        // An empty log gives "" so assertEquals fails with both values shown instead of throwing
        // on get(-1).
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }
}

