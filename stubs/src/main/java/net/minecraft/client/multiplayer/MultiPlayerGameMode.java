// Stand-in for the host API; not the real library.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * The client's actions, carried out by the server player (in the game they go as packets). The
 * client player mirrors the resulting item-use state; item effects happen on the server only.
 */
public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    /** Right click with the item in the hand. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult[] result = new InteractionResult[1];
        Level.runOnSide(false, () -> result[0] = serverPlayer.m_21120_(hand).m_41720_().use(serverPlayer.m_284548_(), serverPlayer, hand));
        if (serverPlayer.m_6117_() && !player.m_6117_()) {
            player.startUsingItem(serverPlayer.getUsedItemHand());
        }
        return result[0];
    }

    /** Letting go of the use key while using an item: the server player releases it (a bow fires). */
    public void releaseUsingItem(Player player) {
        Level.runOnSide(false, serverPlayer::releaseUsingItem);
        player.m_5810_();
    }

    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) { // interact
        InteractionResult[] result = new InteractionResult[1];
        Level.runOnSide(false, () -> result[0] = serverPlayer.interactOn(target, hand));
        return result[0];
    }

    /** A click at a point on the entity; in the game only armor stands take it, none exist here. */
    public InteractionResult m_105230_(Player player, Entity target, EntityHitResult hit, InteractionHand hand) { // interactAt
        return InteractionResult.PASS;
    }
}
