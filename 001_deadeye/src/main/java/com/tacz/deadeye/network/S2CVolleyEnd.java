/*
 * Tells the client a volley request has ended, with a short text reason. The reason must be
 * non-null, non-blank and at most 64 characters. The same limit is passed to the buffer on write
 * and on read. handle runs ClientPacketBridge.volleyEnd on the game thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record S2CVolleyEnd(int requestId, String reason) {
    /**
     * Used by the constructor check and by both buffer calls, so all three limits stay the same.
     */
    public static final int MAX_REASON_LENGTH = 64;

    public S2CVolleyEnd {
        Objects.requireNonNull(reason, "reason");
        // A blank reason such as spaces is rejected, like an empty one.
        if (requestId <= 0 || reason.isBlank() || reason.length() > MAX_REASON_LENGTH) {
            throw new IllegalArgumentException("invalid volley-end packet");
        }
    }

    public static void encode(S2CVolleyEnd message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.m_130072_(message.reason, MAX_REASON_LENGTH);
    }

    public static S2CVolleyEnd decode(FriendlyByteBuf buffer) {
        try {
            // A null check failure would raise NullPointerException, which this block does not
            // catch. Only IllegalArgumentException is turned into DecoderException.
            return new S2CVolleyEnd(buffer.m_130242_(), buffer.m_130136_(MAX_REASON_LENGTH));
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye volley-end packet", exception);
        }
    }

    public static void handle(S2CVolleyEnd message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketBridge.volleyEnd(message));
        context.setPacketHandled(true);
    }
}
