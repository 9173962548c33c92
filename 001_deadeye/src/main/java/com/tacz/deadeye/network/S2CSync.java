/*
 * Full snapshot of a player's Dead Eye state (hits, meter, core, usage ticks, active and infinite
 * flags) sent from server to client. The same compact constructor checks values on send and on
 * receive. decode maps a failure to DecoderException, and handle applies the snapshot on the game
 * thread through ClientPacketBridge.sync.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.common.DeadEyeConstants;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record S2CSync(int hits, float meter, float core, long usageTicks, boolean active, boolean infinite) {
    public S2CSync {
        // meter and core must be finite and lie between 0 and their constant maximum, so NaN is
        // rejected. hits and usageTicks need only be non-negative.
        if (hits < 0
                || !Float.isFinite(meter) || meter < 0F || meter > DeadEyeConstants.MAX_METER
                || !Float.isFinite(core) || core < 0F || core > DeadEyeConstants.MAX_CORE
                || usageTicks < 0L) {
            throw new IllegalArgumentException("invalid Dead Eye sync state");
        }
    }

    public static void encode(S2CSync message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.hits);
        buffer.writeFloat(message.meter);
        buffer.writeFloat(message.core);
        // usageTicks is a long, so it uses a different writer from the int fields. decode pairs it
        // with its own reader at the same position.
        buffer.m_130103_(message.usageTicks);
        buffer.writeBoolean(message.active);
        buffer.writeBoolean(message.infinite);
    }

    public static S2CSync decode(FriendlyByteBuf buffer) {
        try {
            // Reads happen in argument order, matching encode field by field.
            return new S2CSync(buffer.m_130242_(), buffer.readFloat(), buffer.readFloat(),
                buffer.m_130258_(), buffer.readBoolean(), buffer.readBoolean());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye sync packet", exception);
        }
    }

    public static void handle(S2CSync message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketBridge.sync(message));
        context.setPacketHandled(true);
    }
}
