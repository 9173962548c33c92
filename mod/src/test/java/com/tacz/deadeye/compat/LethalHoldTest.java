package com.tacz.deadeye.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;
import com.tacz.deadeye.network.VolleyShotAckPacket;

/** J12: marked targets a volley would kill early are held at 1 HP until it completes. */
class LethalHoldTest {
    /** Two weak zombies marked with the rifle; the fire key is pulled and the game runs until the first shot. */
    private static Zombie[] fireAtTwoWeakZombies(Game game) throws InterruptedException {
        Zombie first = game.spawn(EntityType.ZOMBIE, -2, 8), second = game.spawn(EntityType.ZOMBIE, 2, 8);
        first.m_21153_(5.0F);
        second.m_21153_(5.0F);
        game.tapToggleKey();
        Marksman.sweep(game, 20, -20); // the zombie at -x is marked first
        int mark = Marksman.mark();
        game.client.mouseClick(0, 1);
        game.tick(1);
        game.client.mouseClick(0, 0);
        for (int i = 0; i < 40 && Marksman.of(Marksman.messagesSince(mark), VolleyShotAckPacket.class).isEmpty(); i++) {
            Marksman.run(game, 20);
        }
        return new Zombie[] {first, second};
    }

    @Test
    void heldAtOneHealthUntilTheLastShotThenKilled() throws Exception {
        Game game = GunVolleyTest.rifleman("Holder");
        try {
            Zombie[] zombies = fireAtTwoWeakZombies(game);
            assertEquals(1.0F, zombies[0].m_21223_());
            assertTrue(zombies[0].m_6084_());
            assertEquals(5.0F, zombies[1].m_21223_());
            Marksman.run(game, 400);
            assertFalse(zombies[0].m_6084_());
            assertFalse(zombies[1].m_6084_());
        } finally {
            game.stop();
        }
    }

    @Test
    void anAbortedVolleyLeavesTheHeldTargetAlive() throws Exception {
        Game game = GunVolleyTest.rifleman("Aborter");
        try {
            int mark = Marksman.mark();
            Zombie[] zombies = fireAtTwoWeakZombies(game);
            game.player.m_150109_().f_35977_ = 1; // switching away from the rifle ends the volley
            Marksman.run(game, 400);
            assertEquals(List.of("weapon_changed"), Marksman.endReasons(mark));
            // The held hit is dropped with the volley: no finishing damage follows.
            assertEquals(1.0F, zombies[0].m_21223_());
            assertEquals(5.0F, zombies[1].m_21223_());
        } finally {
            game.stop();
        }
    }
}
