/*
 * A client-to-server request that either starts Quickdraw on a hotbar slot or cancels it. The slot
 * is checked only for a start. Decode turns a failed check into a DecoderException. On the server,
 * handle queues QuickDraw.begin or QuickDraw.cancel for the sender.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.QuickDraw;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record QuickDrawRequest(boolean begin, int hotbarSlot) {

    public QuickDrawRequest {
        // Slots 0 to 8 are accepted for a start; a cancel ignores the slot.
        if (begin && (hotbarSlot < 0 || hotbarSlot > 8)) {
            throw new IllegalArgumentException("Quickdraw hotbar slot is out of range");
        }
    }

    public static void encode(QuickDrawRequest request, FriendlyByteBuf buf) {
        buf.writeBoolean(request.begin());
        // Only the low eight bits are written, and readByte sign-extends them. A cancel built with
        // slot 200 therefore decodes as -56, which is harmless because a cancel never reads the
        // slot.
        buf.writeByte(request.hotbarSlot());
    }

    public static QuickDrawRequest decode(FriendlyByteBuf buf) {
        try {
            boolean begin = buf.readBoolean();
            // The boolean is read into a local first so the reads keep the same order as encode.
            return new QuickDrawRequest(begin, buf.readByte());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("Invalid Quickdraw request", exception);
        }
    }

    public static void handle(QuickDrawRequest request, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> {
                // The decision is made on the main thread inside the queued work, using the
                // decoded flag.
                if (request.begin()) {
                    QuickDraw.begin(player, request.hotbarSlot());
                } else {
                    QuickDraw.cancel(player);
                }
            });
        }
        context.setPacketHandled(true);
    }
}
