/*
 * Drives the client through real key taps and commands, then reads pixels and drawn text from
 * rendered frames and sound names from the sound manager. The HUD test compares a corner pixel
 * before and after Dead Eye turns on, then switches to the ring layout by command. The sound test
 * follows start, ambience and end cues across a set change, holds the toggle key for the
 * quick-draw charge, and finally plays every registered sound of the mod once.
 */
package com.tacz.deadeye.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.guns.init.ModItems;

/** J21 and J22: the Dead Eye HUD (vignette with the bar, or the ring) and the sounds of the chosen set. */
class DeadEyeHudTest {
    @Test
    void theHudShowsTheAmberVignetteWithTheBarOrTheRing() {
        Game game = Game.start("Watcher");
        try {
            // A bow and 16 arrows in slot 9 are set up first; the frame taken before the tap is
            // the baseline the vignette is compared against.
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
            game.player.m_150109_().setItem(9, new ItemStack(Items.ARROW, 16));
            Color sky = new Color(frame(game, "hud-off.png").getImage().getRGB(2, 2));
            game.tapToggleKey();
            GuiGraphics classic = frame(game, "hud-classic.png");
            Color edge = new Color(classic.getImage().getRGB(2, 2));
            // Pixel (2, 2) sits at the frame's corner; the edge must keep at least the plain
            // frame's red and lose more than 40 of its blue.
            assertTrue(edge.getRed() >= sky.getRed() && edge.getBlue() < sky.getBlue() - 40, "amber-brown vignette: " + edge);
            assertEquals(0xE7A33A, rgb(classic.getImage(), 124, 197), "the meter bar's fill");
            assertTrue(classic.getDrawnText().contains("DEAD EYE 100%  |  DRAIN 1"), classic.getDrawnText().toString());

            assertTrue(game.command(game.player, "/deadeye gui simple").contains("simple"));
            // One tick lets the changed HUD setting reach the client before the ring frame is
            // rendered.
            game.tick(1);
            GuiGraphics ring = frame(game, "hud-ring.png");
            // Both rings are sampled in the same column four pixels apart, core above meter.
            assertEquals(0xE3262E, rgb(ring.getImage(), 20, 204), "the core ring, top");
            assertEquals(0xE7A33A, rgb(ring.getImage(), 20, 208), "the meter ring, top");
            assertFalse(ring.getDrawnText().stream().anyMatch(text -> text.startsWith("DEAD EYE")), "no bar");
        } finally {
            game.stop();
        }
    }

    @Test
    void soundsFollowTheChosenSet() {
        Game game = Game.start("Listener");
        try {
            // The same list is read after each step, and assertions index into it by position:
            // entries 0 and 1 come from the first tap, entries 2 to 5 from the set change and the
            // two taps that follow.
            List<SoundInstance> played = game.client.m_91106_().getPlayed();
            game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIDENT));
            game.tapToggleKey();
            assertEquals(List.of("morgan_start", "morgan_ambience_1"), names(played));
            assertEquals(List.of("morgan_ambience_1"), loops(game), "the drain ambience keeps playing");

            assertTrue(game.command(game.player, "/deadeye sound Marston").contains("Marston"));
            game.tick(1);
            assertEquals(List.of("marston_ambience_1"), loops(game));
            game.tapToggleKey();
            game.tapToggleKey();
            // After the command's own ambience, the two taps turn Dead Eye off and on again,
            // adding end, start and a fresh ambience.
            assertEquals(List.of("marston_ambience_1", "marston_end", "marston_start", "marston_ambience_1"),
                    names(played).subList(2, 6));

            // Held past 10 ticks with empty hands and a gun on the hotbar: the quick-draw charge,
            // Marston's ambience read from 4 s in.
            game.tapToggleKey();
            game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            game.player.m_150109_().setItem(3, ModItems.gun("tacz:test_rifle", 30, true));
            game.client.keyPress(280, 0, 1, 0);
            game.tick(12);
            assertEquals(List.of("marston_ambience_1"), names(game.client.m_91106_().getActive().stream()
                    .filter(QuickDrawChargeSound.class::isInstance).toList()));
            game.client.keyPress(280, 0, 0, 0);

            // Every sound the mod registers has its entry in sounds.json and a file that loads.
            List<SoundEvent> sounds = ForgeRegistries.SOUND_EVENTS.getValues().stream()
                    .filter(sound -> sound.m_11660_().m_135827_().equals("tacz_deadeye")).toList();
            // Counting from the current size isolates the sounds played next, so each of the 19
            // registered events must add exactly one entry.
            int before = played.size();
            sounds.forEach(sound -> game.client.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, 1.0F)));
            assertEquals(19, sounds.size());
            assertEquals(sounds.size(), played.size() - before);
        } finally {
            game.stop();
        }
    }

    private static GuiGraphics frame(Game game, String png) {
        return game.client.renderFrame(Game.GAME_DIR.resolve(png));
    }

    /**
     * Masks off the alpha byte so results compare against plain 0xRRGGBB values.
     */
    private static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * Picks only the looping ambience instances from the sounds now active.
     */
    private static List<String> loops(Game game) {
        return names(game.client.m_91106_().getActive().stream().filter(MarstonAmbience.class::isInstance).toList());
    }

    private static List<String> names(List<SoundInstance> sounds) {
        // Reduces each sound to the short name of its event, such as morgan_start, which is the
        // form compared above.
        return sounds.stream().map(sound -> sound.getSoundEvent().m_11660_().m_135815_()).toList();
    }
}
