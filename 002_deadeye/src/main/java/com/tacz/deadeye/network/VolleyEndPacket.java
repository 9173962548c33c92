/*
 * Ends the volley named by a positive request id, with a non-blank reason of at most 64
 * characters. encode writes the id and then the reason, and decode reads them in that order
 * through the constructor. handle queues ClientPacketHandlers.applyVolleyEnd on the main thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record VolleyEndPacket(int requestId, String reason) {
    /**
     * Shared by the constructor, encode and decode, so validation, the write limit and the read
     * limit agree.
     */
    public static final int MAX_REASON_LENGTH = 64;

    public VolleyEndPacket {
        // A null reason fails with a NullPointerException naming the field instead of reaching the
        // isBlank call below.
        Objects.requireNonNull(reason, "reason");
        if (requestId <= 0 || reason.isBlank() || reason.length() > MAX_REASON_LENGTH) {
            throw new IllegalArgumentException("invalid volley-end packet");
        }
    }

    public static void encode(VolleyEndPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.m_130072_(message.reason, MAX_REASON_LENGTH);
    }

    public static VolleyEndPacket decode(FriendlyByteBuf buffer) {
        try {
            return new VolleyEndPacket(buffer.m_130242_(), buffer.m_130136_(MAX_REASON_LENGTH));
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("invalid Dead Eye volley-end packet", ex);
        }
    }

    public static void handle(VolleyEndPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyVolleyEnd(message));
        context.setPacketHandled(true);
    }
}
