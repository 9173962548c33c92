/*
 * Checks that Dead Eye still slows the singleplayer server from 50 ms to 200 ms ticks when Citadel
 * is loaded, and that a second tap restores it. It reuses SlowMotionTest's helpers: a rifle in
 * hand, a tap of the toggle key, and two server ticks before the tick length is read.
 */
package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;

/** J16 with Citadel present: the tick-rate mixin stays out and Citadel's tick length does the slowing. */
class SlowMotionCitadelTest {
    @Test
    void citadelSlowsTheSingleplayerServerAndReleasesIt() {
        Game game = SlowMotionTest.startWithRifle("Citadeller");
        try {
            // Reflection over MinecraftServer's declared methods: any name containing the
            // taczDeadEye$ prefix would mean the mixin was applied.
            assertTrue(Arrays.stream(MinecraftServer.class.getDeclaredMethods()).noneMatch(m -> m.getName().contains("taczDeadEye$")),
                    "the plugin leaves the tick-rate mixin out");
            assertEquals(200, SlowMotionTest.tickLengthAfterTap(game));
            assertTrue(DeadEyeProvider.getOrThrow(game.player).isActive());
            // The second tap turns Dead Eye off, so ticks go back to 50 ms.
            assertEquals(50, SlowMotionTest.tickLengthAfterTap(game));
        } finally {
            game.stop();
        }
    }
}
