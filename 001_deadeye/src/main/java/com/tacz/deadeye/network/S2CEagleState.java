/*
 * Carries the server's Eagle Eye state to one client: whether it is active, the remaining,
 * cooldown and maximum ticks, whether it is infinite, and whether a pulse was rejected. The
 * compact constructor checks the tick ranges. decode rebuilds the record through that constructor
 * and turns a failure into a DecoderException. handle queues ClientPacketBridge.eagleState on the
 * game thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.common.DeadEyeConstants;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record S2CEagleState(
        boolean active,
        int remainingTicks,
        int cooldownTicks,
        int maxDurationTicks,
        boolean infinite,
        boolean rejectedPulse) {

    public S2CEagleState {
        // Ticks may be zero but not negative. The maximum must be between 1 and the shared
        // constant. remainingTicks is not compared with maxDurationTicks.
        if (remainingTicks < 0
                || cooldownTicks < 0
                || maxDurationTicks < 1
                || maxDurationTicks > DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS) {
            throw new IllegalArgumentException("invalid Eagle Eye state");
        }
    }

    public static void encode(S2CEagleState message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.active);
        buffer.m_130130_(message.remainingTicks);
        buffer.m_130130_(message.cooldownTicks);
        buffer.m_130130_(message.maxDurationTicks);
        buffer.writeBoolean(message.infinite);
        buffer.writeBoolean(message.rejectedPulse);
    }

    public static S2CEagleState decode(FriendlyByteBuf buffer) {
        try {
            // Arguments are read in exactly the order encode wrote them. Swapping two of the three
            // ints would pass the checks but mix up their meaning.
            return new S2CEagleState(buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_(),
                    buffer.m_130242_(), buffer.readBoolean(), buffer.readBoolean());
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Eagle Eye sync packet", exception);
        }
    }

    public static void handle(S2CEagleState message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork runs the bridge call on the main thread rather than the network thread that
        // decoded the message.
        context.enqueueWork(() -> ClientPacketBridge.eagleState(message));
        context.setPacketHandled(true);
    }
}
