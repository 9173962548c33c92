/*
 * Walks one player through a fatal hit, a respawn, a removal and a new login under the same name,
 * checking which fields carry over at each step.
 */
package com.tacz.deadeye.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import org.junit.jupiter.api.Test;

import com.tacz.deadeye.Game;

/** J2: a player's data is attached at login, kept through death and respawn, and reset at logout. */
class DeadEyeLifecycleTest {
    @Test
    void dataFollowsThePlayerThroughDeathRespawnAndRelog() {
        Game game = Game.start("Lifer");
        PlayerList players = game.server.m_6846_();
        try {
            DeadEyeData data = DeadEyeProvider.getOrThrow(game.player);
            data.setHits(200);
            data.setMarstonSound(true);

            // A generic hit of 1000 must leave the player not alive, so respawn replaces a dead
            // player.
            game.player.m_6469_(game.player.m_269291_().generic(), 1000.0F);
            assertFalse(game.player.m_6084_());
            ServerPlayer respawned = players.respawn(game.player, false);
            DeadEyeData afterDeath = DeadEyeProvider.getOrThrow(respawned);
            assertEquals(200, afterDeath.getHits());
            assertTrue(afterDeath.isMarstonSound());
            assertFalse(DeadEyeProvider.get(game.player).isPresent(), "the dead player's data is released");

            // Turned on right before removal; the hits set before the death are expected back
            // under the same name, but this flag is not.
            afterDeath.setActive(true);
            players.remove(respawned);
            // Placing a new player with the same name is what loads the kept data back.
            DeadEyeData afterRelog = DeadEyeProvider.getOrThrow(players.placeNewPlayer("Lifer"));
            assertEquals(200, afterRelog.getHits());
            assertFalse(afterRelog.isActive(), "runtime state is not kept across a relog");
        } finally {
            game.stop();
        }
    }
}
