/*
 * Reports a quickdraw outcome to the client. The constructor checks the slot and normalises the
 * reason, encode and decode move the five fields in a fixed order, and handle queues
 * ClientPacketHandlers.applyQuickDrawResult on the main thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record QuickdrawResultPacket(boolean success, int hotbarSlot, boolean multiple, boolean autoMark,
        String reason)
{
    private static final int MAX_REASON_LENGTH = 64;

    public QuickdrawResultPacket {
        // The slot is checked only when success is true, and then it must be 0 to 8. On failure
        // any slot value is accepted.
        if (success && (hotbarSlot < 0 || hotbarSlot > 8)) {
            throw new IllegalArgumentException("Quickdraw hotbar slot is out of range");
        }
        // A null reason becomes the empty string, so encode never writes null and the accessor
        // never returns null.
        String sanitizedReason = reason == null ? "" : reason;
        if (sanitizedReason.length() > MAX_REASON_LENGTH) {
            throw new IllegalArgumentException("Quickdraw reason is too long");
        }
        // In a compact constructor, reassigning the parameter sets the field, which is how the
        // normalised reason is stored.
        reason = sanitizedReason;
    }

    public static void encode(QuickdrawResultPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.success);
        // writeByte keeps only the low eight bits, and decode reads them back with readByte as a
        // signed value. A slot of 0 to 8, or -1, survives the round trip unchanged.
        buffer.writeByte(packet.hotbarSlot);
        buffer.writeBoolean(packet.multiple);
        buffer.writeBoolean(packet.autoMark);
        buffer.m_130072_(packet.reason, MAX_REASON_LENGTH);
    }

    public static QuickdrawResultPacket decode(FriendlyByteBuf buffer) {
        try {
            return new QuickdrawResultPacket(buffer.readBoolean(), buffer.readByte(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.m_130136_(MAX_REASON_LENGTH));
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("Invalid Quickdraw result", ex);
        }
    }

    public static void handle(QuickdrawResultPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyQuickDrawResult(packet));
        context.setPacketHandled(true);
    }
}
