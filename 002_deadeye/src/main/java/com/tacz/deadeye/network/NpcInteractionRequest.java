/*
 * A client-to-server request naming an NPC entity id and one NpcInteraction.Reaction. It is
 * encoded as m_130130_ for the id followed by a byte holding the reaction's ordinal. Decode and
 * the constructor reject ids of 0 or below, null actions and unknown ordinals. On the server,
 * handle queues NpcInteraction.interact for the sending player.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.NpcInteraction;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record NpcInteractionRequest(int entityId, NpcInteraction.Reaction action) {

    public NpcInteractionRequest {
        // Runs on both sides: the client's send throws, and decode turns the same failure into a
        // DecoderException.
        if (entityId <= 0 || action == null) throw new IllegalArgumentException("Invalid NPC interaction request");
    }

    public static void encode(NpcInteractionRequest request, FriendlyByteBuf buf) {
        buf.m_130130_(request.entityId());
        // The wire value is the enum ordinal, so reordering or inserting Reaction constants
        // changes what existing indexes mean. A single byte also limits the encoding to 256
        // constants.
        buf.writeByte(request.action().ordinal());
    }

    public static NpcInteractionRequest decode(FriendlyByteBuf buf) {
        try {
            int npcEntityId = buf.m_130242_();
            // readUnsignedByte returns 0 to 255, so only the upper bound needs checking.
            int actionIndex = buf.readUnsignedByte();
            // For example, if Reaction had three constants, index 3 or above would be rejected
            // here before values() is indexed.
            if (actionIndex >= NpcInteraction.Reaction.values().length) throw new IllegalArgumentException("Unknown NPC interaction action");
            return new NpcInteractionRequest(npcEntityId, NpcInteraction.Reaction.values()[actionIndex]);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("Invalid NPC interaction packet", exception);
        }
    }

    public static void handle(NpcInteractionRequest request, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // The entity id is passed on unresolved; interact receives the raw id on the main thread.
        if (player != null) context.enqueueWork(() -> NpcInteraction.interact(player, request.entityId(), request.action()));
        context.setPacketHandled(true);
    }
}
