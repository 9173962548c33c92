/*
 * Tells a client which Dead Eye tier, 1 to 3, the player has reached. The value is checked on both
 * sides and handled on the game thread through ClientPacketBridge.levelUp.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record S2CLevelUp(int tier) {
    public S2CLevelUp {
        if (tier < 1 || tier > 3) {
            throw new IllegalArgumentException("Dead Eye tier must be in [1, 3]");
        }
    }

    public static void encode(S2CLevelUp message, FriendlyByteBuf buffer) {
        // One byte is enough because the constructor limits tier to 1 to 3.
        buffer.writeByte(message.tier);
    }

    public static S2CLevelUp decode(FriendlyByteBuf buffer) {
        try {
            // The unsigned read yields 0 to 255. The constructor rejects 0 and 4 to 255, and that
            // becomes a DecoderException.
            return new S2CLevelUp(buffer.readUnsignedByte());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye tier packet", exception);
        }
    }

    public static void handle(S2CLevelUp message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketBridge.levelUp(message));
        context.setPacketHandled(true);
    }
}
