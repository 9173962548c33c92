/*
 * Taps the toggle key with empty hands and checks Eagle Eye through its duration and cooldown.
 * While it is on, the test checks the trail lines drawn behind a walking zombie, the blue
 * vignette, the trail label under the crosshair and the ambience2 loop. It then checks when it
 * turns off, the 60-tick cooldown, and the sync messages that report the end of the cooldown. With
 * infinite set it stays on until the next tap. The second test shows that a tap during cooldown is
 * refused with a one-shot sound and a brief blue flash.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.EagleStateSync;

/** J13: a tap of the toggle key with empty hands turns Eagle Eye on for its duration, then it cools down. */
class EagleEyeTest {

    private static long ambience2(List<SoundInstance> sounds) {
        // Counts the sounds whose event's m_11660_ text is "tacz_deadeye:ambience2"; it is used on
        // both the active and the played list.
        return sounds.stream().filter(s -> s.getSoundEvent().m_11660_().toString().equals("tacz_deadeye:ambience2")).count();
    }

    /** The screen corner under a blue vignette loses red against the plain sky (an amber one would add it). */
    private static boolean blueShaded(int corner, int plain) {
        // Bits 16 to 23 are the red channel; with a plain red of 150 the corner must fall below
        // 130.
        return (corner >> 16 & 0xFF) < (plain >> 16 & 0xFF) - 20;
    }

    @Test
    void tapWithEmptyHandsTurnsItOnForItsDurationThenCoolsDown() {
        Game game = Game.start("Hawk");
        try {
            game.server.m_6846_().op(game.player);
            // Duration 5 s is 100 ticks at 20 a second.
            assertTrue(game.command(game.player, "/eagleeye duration 5").contains("Max duration 5s"));
            Path frames = Game.GAME_DIR.resolve("eagle");
            int plain = game.client.renderFrame(frames.resolve("before.png")).getImage().getRGB(1, 1);

            Zombie walker = game.spawn(EntityType.ZOMBIE, -1, 20);

            game.tapToggleKey();
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            assertTrue(data.isEagleEyeActive());
            // The zombie moves 0.25 a tick along x, 2 blocks in 8 ticks, on level ground, giving
            // the trail straight segments.
            for (int step = 0; step < 8; step++) {
                walker.setPos(walker.m_20185_() + 0.25, walker.m_20186_(), walker.m_20189_());
                game.tick(1);
            }
            // Clearing first leaves only this frame's vertices in the drawn list.
            game.client.m_91269_().m_110104_().clearDrawn();
            GuiGraphics frame = game.client.renderFrame(frames.resolve("on.png"));
            List<MultiBufferSource.Vertex> trail = game.client.m_91269_().m_110104_().getDrawn(RenderType.m_110504_());
            assertFalse(trail.isEmpty());
            // Each pair of vertices is one segment; a dot product of 1 between the unit direction
            // and each end's normal means the normal is a unit vector along the segment.
            for (int i = 0; i < trail.size(); i += 2) { // a walk on level ground: each segment's normal runs along it
                MultiBufferSource.Vertex from = trail.get(i), to = trail.get(i + 1);
                Vector3f along = new Vector3f(to.x() - from.x(), to.y() - from.y(), to.z() - from.z()).normalize();
                assertEquals(1.0F, along.dot(from.normal()), 1.0E-3F);
                assertEquals(1.0F, along.dot(to.normal()), 1.0E-3F);
            }
            assertTrue(blueShaded(frame.getImage().getRGB(1, 1), plain), "the blue vignette");
            assertTrue(frame.getDrawnText().stream().anyMatch(text -> text.contains("Trail: Zombie")), "the trail under the crosshair");
            assertEquals(1, ambience2(game.client.m_91106_().getActive()), "the ambience2 loop");

            // 8 ticks so far plus 90 plus the 1 at 429 make 99; with the tick it turned on that is
            // 100, the 5 s duration.
            game.tick(100 - 8 - 2); // the tick it turned on counts
            assertTrue(data.isEagleEyeActive());
            game.tick(1);
            assertFalse(data.isEagleEyeActive(), "off after 5 s");
            // 3 s of cooldown at 20 ticks a second is 60.
            assertEquals(60, data.getEagleEyeCooldownTicks(), "the config's 3 s cooldown");
            // After 5 ticks the loop sound is gone, and the cooldown is down to 55.
            game.tick(5);
            assertEquals(0, ambience2(game.client.m_91106_().getActive()), "the loop ends with it");
            int mark = Marksman.mark();
            // The remaining 55 ticks bring the cooldown to 0, and the last sync message sent in
            // them must say so.
            game.tick(55);
            List<EagleStateSync> states = Marksman.of(Marksman.messagesSince(mark), EagleStateSync.class);
            assertEquals(0, states.get(states.size() - 1).cooldownTicks(), "the client is told the cooldown ran out");

            assertTrue(game.command(game.player, "/eagleeye infinite true").contains("Infinite true"));
            game.tapToggleKey();
            game.tick(200);
            assertTrue(data.isEagleEyeActive(), "no countdown when infinite");
            game.tapToggleKey();
            assertFalse(data.isEagleEyeActive());
            // One tick of the cooldown has passed since the server turned it off, leaving 59.
            assertEquals(59, data.getEagleEyeCooldownTicks(), "the cooldown runs from the tick the server turned it off");
        } finally {
            game.stop();
        }
    }

    @Test
    void aTapDuringTheCooldownIsRefusedWithThePulse() {
        Game game = Game.start("Blinker");
        try {
            game.server.m_6846_().op(game.player);
            // A 1 s duration is 20 ticks, so 25 ticks end it and leave the cooldown running.
            game.command(game.player, "/eagleeye duration 1");
            Path frames = Game.GAME_DIR.resolve("eagle");
            int plain = game.client.renderFrame(frames.resolve("plain.png")).getImage().getRGB(1, 1);
            game.tapToggleKey();
            game.tick(25);
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            assertTrue(data.getEagleEyeCooldownTicks() > 0);
            // The count of ambience2 sounds played so far, so the refused tap must add exactly
            // one.
            long pulses = ambience2(game.client.m_91106_().getPlayed());

            game.tapToggleKey();
            assertFalse(data.isEagleEyeActive());
            assertEquals(pulses + 1, ambience2(game.client.m_91106_().getPlayed()), "the ambience2 one-shot");
            assertTrue(blueShaded(game.client.renderFrame(frames.resolve("pulse.png")).getImage().getRGB(1, 1), plain), "the blue flash");
            game.tick(7);
            // Seven ticks after the pulse the corner matches the plain frame's pixel exactly, so
            // the flash has faded.
            assertEquals(plain, game.client.renderFrame(frames.resolve("after.png")).getImage().getRGB(1, 1));
        } finally {
            game.stop();
        }
    }
}
