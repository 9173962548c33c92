/*
 * A client-to-server request to select a Dead Eye tier from 1 to 4. The constructor checks that
 * range both on send and on decode. On the server, handle drops requests from players not on the
 * whitelist. It also ignores tiers above the capability's unlocked tier. Otherwise it stores the
 * selection and pushes a full sync back to the player.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.compat.WhitelistData;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SelectTierRequest(int tier) {

    public SelectTierRequest {
        // For example, tier 0 or 5 throws here, and decode reports it as an invalid tier
        // selection.
        if (tier < 1 || tier > 4) {
            throw new IllegalArgumentException("Dead Eye tier is out of range");
        }
    }

    public static void encode(SelectTierRequest packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.tier());
    }

    public static SelectTierRequest decode(FriendlyByteBuf buf) {
        try {
            return new SelectTierRequest(buf.m_130242_());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("Invalid Dead Eye tier selection", exception);
        }
    }

    public static void handle(SelectTierRequest packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> {
                // A player who is not allowed gets no change and no reply.
                if (!WhitelistData.get(player.m_20194_()).isAllowed(player)) return;
                DeadEyeProvider.ifPresent(player, capability -> {
                    // Only tiers the player has unlocked are accepted. With tier 2 unlocked, a
                    // request for 3 is silently ignored and no sync is sent.
                    if (packet.tier() <= capability.getUnlockedTier().getNumber()) {
                        capability.setSelectedTier(packet.tier());
                        // The sync goes out at once so the client sees the new selection. The
                        // dirty flag is then cleared, because this change has already been sent.
                        NetworkHandler.sendSync(player, capability);
                        capability.clearDirty();
                    }
                });
            });
        }
        context.setPacketHandled(true);
    }
}
