/*
 * Sends a single Dead Eye tier as one byte. decode reads it unsigned, so 0 to 255 can arrive, and
 * the constructor rejects everything but 1 to 4. handle then queues
 * ClientPacketHandlers.applyLevelUp on the main thread.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record DeadEyeTierPacket(int tier) {
    public DeadEyeTierPacket {
        if (tier < 1 || tier > 4) {
            throw new IllegalArgumentException("Dead Eye tier must be in [1, 4]");
        }
    }

    public static void encode(DeadEyeTierPacket packet, FriendlyByteBuf buffer) {
        // The constructor has already bounded tier to 1 to 4, so a single byte holds it without
        // loss.
        buffer.writeByte(packet.tier);
    }

    public static DeadEyeTierPacket decode(FriendlyByteBuf buffer) {
        try {
            return new DeadEyeTierPacket(buffer.readUnsignedByte());
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("invalid Dead Eye tier packet", ex);
        }
    }

    public static void handle(DeadEyeTierPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyLevelUp(packet));
        context.setPacketHandled(true);
    }
}
