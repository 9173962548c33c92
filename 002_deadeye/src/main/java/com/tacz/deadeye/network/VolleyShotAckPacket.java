/*
 * Acknowledges a volley shot by pairing a request id with a marker id. The constructor checks
 * both, encode and decode move them in the same order, and handle queues
 * ClientPacketHandlers.applyVolleyShot on the main thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record VolleyShotAckPacket(int requestId, int markerId) {
    public VolleyShotAckPacket {
        // requestId must be positive, and markerId must lie in 0 to 1000000000, the same range
        // VolleyBeginPacket accepts for its ids.
        if (requestId <= 0 || markerId < 0 || markerId > 1000000000) {
            throw new IllegalArgumentException("invalid volley shot acknowledgement");
        }
    }

    public static void encode(VolleyShotAckPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.m_130130_(message.markerId);
    }

    public static VolleyShotAckPacket decode(FriendlyByteBuf buffer) {
        try {
            // The request id is read first because encode writes it first; a value that fails the
            // checks becomes a DecoderException.
            return new VolleyShotAckPacket(buffer.m_130242_(), buffer.m_130242_());
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("invalid Dead Eye volley-shot packet", ex);
        }
    }

    public static void handle(VolleyShotAckPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyVolleyShot(message));
        context.setPacketHandled(true);
    }
}
