/*
 * Carries one NPC dialogue line, which must be non-null, not blank and at most 512 characters.
 * encode and decode pass the same limit, so both sides agree on the maximum, and handle queues
 * ClientPacketHandlers.applyNpcLine on the main thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record NpcDialoguePacket(String line) {
    private static final int MAX_LINE_LENGTH = 512;

    public NpcDialoguePacket {
        // isBlank also rejects lines made only of whitespace, so an empty or spaces-only line
        // fails here.
        if (line == null || line.isBlank() || line.length() > MAX_LINE_LENGTH) {
            throw new IllegalArgumentException("Invalid NPC player dialogue line");
        }
    }

    public static void encode(NpcDialoguePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.line, MAX_LINE_LENGTH);
    }

    public static NpcDialoguePacket decode(FriendlyByteBuf buffer) {
        try {
            // A blank or overlong line read from the buffer fails the constructor and is rethrown
            // as a DecoderException.
            return new NpcDialoguePacket(buffer.m_130136_(MAX_LINE_LENGTH));
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("Invalid NPC player dialogue packet", ex);
        }
    }

    public static void handle(NpcDialoguePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyNpcLine(packet));
        context.setPacketHandled(true);
    }
}
