/*
 * Acknowledges that the server fired one shot at a given marker within a volley request. The pair
 * is checked on construction, encoded as two ints, and passed to ClientPacketBridge.volleyShot on
 * the game thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record S2CVolleyShot(int requestId, int markerId) {
    public S2CVolleyShot {
        // markerId may be 0, while requestId must be at least 1. Marker ids use the same bound as
        // MarkerData.
        if (requestId <= 0 || markerId < 0 || markerId > MarkerData.MAX_MARKER_ID) {
            throw new IllegalArgumentException("invalid volley shot acknowledgement");
        }
    }

    public static void encode(S2CVolleyShot message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.m_130130_(message.markerId);
    }

    public static S2CVolleyShot decode(FriendlyByteBuf buffer) {
        try {
            // The first value read is the request id and the second the marker id, matching
            // encode.
            return new S2CVolleyShot(buffer.m_130242_(), buffer.m_130242_());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye volley-shot packet", exception);
        }
    }

    public static void handle(S2CVolleyShot message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketBridge.volleyShot(message));
        context.setPacketHandled(true);
    }
}
