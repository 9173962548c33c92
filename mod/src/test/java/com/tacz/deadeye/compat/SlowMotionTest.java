package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.guns.init.ModItems;

/** J16: in singleplayer the server's game loop slows to 200 ms ticks while Dead Eye is on. */
class SlowMotionTest {
    /** Taps the toggle key with a loaded rifle in hand, then runs the server's own loop for two ticks. */
    static long tickLengthAfterTap(Game game) {
        game.tapToggleKey();
        game.server.runTicks(2);
        return game.server.getTickLengthMs();
    }

    static Game startWithRifle(String name) {
        Game game = Game.start(name);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ModItems.gun("tacz:test_rifle", 30, true));
        return game;
    }

    @Test
    void deadEyeSlowsTheSingleplayerServerAndReleasesIt() {
        Game game = startWithRifle("Slowpoke");
        try {
            game.server.runTicks(1);
            assertEquals(50, game.server.getTickLengthMs());
            long started = System.nanoTime();
            assertEquals(200, tickLengthAfterTap(game));
            assertTrue(DeadEyeProvider.getOrThrow(game.player).isActive());
            assertTrue(System.nanoTime() - started >= 200_000_000L, "the loop really waits");
            assertEquals(50, tickLengthAfterTap(game));
        } finally {
            game.stop();
        }
    }

    @Test
    void aPublishedServerKeepsItsSpeed() {
        Game game = startWithRifle("Lanner");
        try {
            game.server.publishServer();
            assertEquals(50, tickLengthAfterTap(game));
            assertTrue(DeadEyeProvider.getOrThrow(game.player).isActive());
        } finally {
            game.stop();
        }
    }
}
