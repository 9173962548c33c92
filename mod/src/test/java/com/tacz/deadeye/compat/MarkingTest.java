/*
 * Checks Dead Eye marking through the game host. A player is given a tier and a test rifle,
 * zombies are placed ahead, the crosshair is swept across them, and a frame is rendered. Marks are
 * then confirmed three ways: exact-colour marker pixels counted in each half of the saved image,
 * HIT sounds counted from the client's played list, and the client's glowing-entity list. At tier
 * 1 the test also pulls the fire key, expects no GunVolleyPacket to be delivered, and expects the
 * crosshair target to be hit.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.network.GunVolleyPacket;
import com.tacz.deadeye.sound.ModSounds;
import com.tacz.guns.init.ModItems;

/** J7: the tier-2 sweep marks each enemy under the crosshair once; highlighted enemies glow while Dead Eye is on. */
class MarkingTest {
    /**
     * Only pixels equal to this exact ARGB value are counted, so a blended edge pixel of the
     * marker does not count.
     */
    private static final int MARK_RED = 0xFFFF2E24;

    /** The red marker pixels in the left and right halves of the frame's world area (above the HUD bar). */
    private static int[] redPixels(Path png) throws Exception {
        BufferedImage image = ImageIO.read(png.toFile());
        int[] halves = new int[2];
        // Rows stop at three quarters of the height to leave out the HUD bar; for a 400-pixel-high
        // frame, rows 0 to 299 are scanned.
        for (int y = 0; y < image.getHeight() * 3 / 4; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // A pixel at exactly half the width goes to the right half; for width 640, x 0–319
                // counts as left and 320–639 as right.
                if (image.getRGB(x, y) == MARK_RED) halves[x < image.getWidth() / 2 ? 0 : 1]++;
            }
        }
        return halves;
    }

    private static long markSounds(Game game) {
        // Played sounds are matched to the mod's HIT event by identity, so each mark adds one.
        return game.client.m_91106_().getPlayed().stream().filter(sound -> sound.getSoundEvent() == ModSounds.HIT.get()).count();
    }

    /** Dead Eye on, a sweep across the zombies, then a frame looking straight at them. */
    private static Path sweepAndLook(Game game, String frame) {
        game.tapToggleKey();
        // Yaw runs from -20 to 20 in 2° steps, so both zombies at x = ±2, z = 8 come under the
        // crosshair during the sweep.
        Marksman.sweep(game, -20, 20);
        // Yaw 0 after the sweep faces between the two zombies, so each half of the frame should
        // hold one of them.
        game.client.f_91074_.m_146922_(0.0F);
        game.tick(1);
        Path png = Path.of("frames", frame);
        game.client.renderFrame(png);
        return png;
    }

    @Test
    void sweepAtTier2MarksBothZombiesOnceAndTheyGlow() throws Exception {
        Game game = Marksman.start("Spotter", 2, ModItems.gun("tacz:test_rifle", 30, true));
        try {
            List<Entity> zombies = List.of(game.spawn(EntityType.ZOMBIE, 2, 8), game.spawn(EntityType.ZOMBIE, -2, 8));
            // A frame is rendered before Dead Eye is toggled, so the empty glow list shows that
            // nothing glows beforehand.
            game.client.renderFrame(Marksman.FRAME);
            assertTrue(game.client.getGlowingEntities().isEmpty());
            int[] red = redPixels(sweepAndLook(game, "tier2-marks.png"));
            assertTrue(red[0] > 0 && red[1] > 0, "a red mark on each zombie");
            // One sound per zombie, however many 2° sweep steps cross it, shows that each enemy is
            // marked only once.
            assertEquals(2, markSounds(game));
            // The glowing list must match the spawned zombies in spawn order.
            assertEquals(zombies, game.client.getGlowingEntities());
        } finally {
            game.stop();
        }
    }

    @Test
    void atTier1NothingIsMarkedAndTheFireKeyShootsNormally() throws Exception {
        Game game = Marksman.start("Scout", 1, ModItems.gun("tacz:test_rifle", 30, true));
        try {
            Zombie zombie = game.spawn(EntityType.ZOMBIE, 0, 8);
            Thread.sleep(300); // the rifle's draw
            int[] red = redPixels(sweepAndLook(game, "tier1.png"));
            assertEquals(0, red[0] + red[1]);
            assertEquals(0, markSounds(game));
            // At tier 1 the zombie still appears in the glowing list even though the image shows
            // no marker pixels.
            assertEquals(List.of(zombie), game.client.getGlowingEntities());
            int mark = Marksman.mark();
            game.client.mouseClick(0, 1);
            game.tick(1);
            game.client.mouseClick(0, 0);
            game.tick(2);
            // No GunVolleyPacket after the pull means the fire key gave a plain shot and not a
            // volley.
            assertTrue(Marksman.of(Marksman.messagesSince(mark), GunVolleyPacket.class).isEmpty());
            assertTrue(zombie.m_21223_() < 20.0F, "the plain shot hits what the crosshair is on");
        } finally {
            game.stop();
        }
    }
}
