/*
 * A server-to-client snapshot of Eagle Eye state. It carries the active flag, remaining, cooldown
 * and maximum duration in ticks, an infinite flag and a rejected-pulse flag. The compact
 * constructor checks the tick ranges both when the server builds the packet and when the client
 * decodes it. On the client, handle queues ClientPacketHandlers.applyEagleState to apply the
 * values.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record EagleStateSync(boolean active, int remainingTicks, int cooldownTicks, int maxDurationTicks, boolean infinite, boolean rejectedPulse) {
    public EagleStateSync {
        // remainingTicks and cooldownTicks may be zero but not negative. maxDurationTicks must be
        // between 1 and DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS. For example, a max duration
        // of 0 throws. remainingTicks is not compared with maxDurationTicks.
        if (remainingTicks < 0 || cooldownTicks < 0 || maxDurationTicks < 1 || maxDurationTicks > DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS) {
            throw new IllegalArgumentException("invalid Eagle Eye state");
        }
    }

    public static void encode(EagleStateSync packet, FriendlyByteBuf buf) {
        // The write order here (boolean, three ints through m_130130_, two booleans) must match
        // the read order in decode.
        buf.writeBoolean(packet.active());
        buf.m_130130_(packet.remainingTicks());
        buf.m_130130_(packet.cooldownTicks());
        buf.m_130130_(packet.maxDurationTicks());
        buf.writeBoolean(packet.infinite());
        buf.writeBoolean(packet.rejectedPulse());
    }

    public static EagleStateSync decode(FriendlyByteBuf buf) {
        try {
            // Java evaluates constructor arguments left to right, so the reads run in the same
            // order as the writes in encode.
            return new EagleStateSync(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean());
        } catch (IllegalArgumentException exception) {
            // A range failure becomes a DecoderException, so the network layer treats it as a
            // malformed packet rather than an ordinary runtime error.
            throw new DecoderException("invalid Eagle Eye sync packet", exception);
        }
    }

    public static void handle(EagleStateSync packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyEagleState(packet));
        context.setPacketHandled(true);
    }
}
