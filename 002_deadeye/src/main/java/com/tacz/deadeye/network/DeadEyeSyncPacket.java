/*
 * Carries a snapshot of Dead Eye state to the client. The record constructor checks every field.
 * encode writes the fields in declaration order, and decode reads them back in that same order and
 * passes them through the constructor, so a packet that fails the checks never reaches the
 * handler. handle queues the result for ClientPacketHandlers.applySync.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Dead Eye state snapshot applied on the client. Every field is validated by the constructor,
 * so decoding rejects out-of-range values.
 */
public record DeadEyeSyncPacket(int hits, int selectedTier, float meter, float core, long usageTicks,
        boolean active, boolean infinite, boolean accessAllowed, boolean simpleHud, boolean quickDrawMultiple,
        boolean marstonSound, int tier2RequiredHits, int tier3RequiredHits, int tier4RequiredHits,
        float drainPerTick)
{
    /**
     * Tier thresholds must rise strictly: 3, 6, 10 passes while 3, 3, 10 fails. selectedTier stays
     * in 1 to 4, meter and core must be finite and within their DeadEyeConstants maxima, and
     * drainPerTick must be finite and above zero. isFinite is needed because NaN makes both meter
     * < 0F and meter > MAX_METER false, so NaN would otherwise pass.
     */
    public DeadEyeSyncPacket {
        if (hits < 0 || selectedTier < 1 || selectedTier > 4 || !Float.isFinite(meter) || meter < 0F
                || meter > DeadEyeConstants.MAX_METER || !Float.isFinite(core) || core < 0F || core > DeadEyeConstants.MAX_CORE || usageTicks < 0
                || tier2RequiredHits < 1 || tier3RequiredHits <= tier2RequiredHits
                || tier4RequiredHits <= tier3RequiredHits || !Float.isFinite(drainPerTick) || drainPerTick <= 0F)
        {
            throw new IllegalArgumentException("invalid Dead Eye sync state");
        }
    }

    /**
     * This field order is the wire format. decode must read the same sequence of types, so adding
     * or reordering a field means changing both methods together.
     */
    public static void encode(DeadEyeSyncPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.hits);
        buffer.m_130130_(message.selectedTier);
        buffer.writeFloat(message.meter);
        buffer.writeFloat(message.core);
        buffer.m_130103_(message.usageTicks);
        buffer.writeBoolean(message.active);
        buffer.writeBoolean(message.infinite);
        buffer.writeBoolean(message.accessAllowed);
        buffer.writeBoolean(message.simpleHud);
        buffer.writeBoolean(message.quickDrawMultiple);
        buffer.writeBoolean(message.marstonSound);
        buffer.m_130130_(message.tier2RequiredHits);
        buffer.m_130130_(message.tier3RequiredHits);
        buffer.m_130130_(message.tier4RequiredHits);
        buffer.writeFloat(message.drainPerTick);
    }

    /**
     * Java evaluates constructor arguments left to right, which makes the reads follow the write
     * order in encode.
     */
    public static DeadEyeSyncPacket decode(FriendlyByteBuf buffer) {
        try {
            return new DeadEyeSyncPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.readFloat(),
                    buffer.readFloat(), buffer.m_130258_(), buffer.readBoolean(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readFloat());
        } catch (IllegalArgumentException ex) {
            // Rewrapping turns a failed constructor check into a DecoderException, the type Netty
            // uses for decoding failures.
            throw new DecoderException("invalid Dead Eye sync packet", ex);
        }
    }

    public static void handle(DeadEyeSyncPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers applySync to the main game thread instead of running it on the
        // network thread. The packet is marked handled right away because the queued work runs
        // later.
        context.enqueueWork(() -> ClientPacketHandlers.applySync(message));
        context.setPacketHandled(true);
    }
}
