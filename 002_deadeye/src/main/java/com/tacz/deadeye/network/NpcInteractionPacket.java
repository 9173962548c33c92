/*
 * Describes an NPC interaction state as an entity id, a stage from 0 to 2 and two flags. The
 * constructor validates them, encode writes them, and decode reads them back in the same order.
 * handle queues the result for ClientPacketHandlers.applyNpcState.
 */
package com.tacz.deadeye.network;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record NpcInteractionPacket(int entityId, int stage, boolean defuse, boolean accepted) {
    public NpcInteractionPacket {
        // When accepted is false, the entity id must be exactly -1; when accepted is true, any id
        // from -1 upward passes. For example, (5, 1, false, false) fails while (-1, 1, false,
        // false) and (5, 1, false, true) pass.
        if (entityId < -1 || stage < 0 || stage > 2 || (!accepted && entityId != -1)) {
            throw new IllegalArgumentException("Invalid NPC interaction state");
        }
    }

    public static void encode(NpcInteractionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        // stage fits in a byte because it is capped at 2, and decode reads it back unsigned.
        buffer.writeByte(packet.stage);
        buffer.writeBoolean(packet.defuse);
        buffer.writeBoolean(packet.accepted);
    }

    public static NpcInteractionPacket decode(FriendlyByteBuf buffer) {
        try {
            return new NpcInteractionPacket(buffer.m_130242_(), buffer.readUnsignedByte(), buffer.readBoolean(), buffer.readBoolean());
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("Invalid NPC interaction state packet", ex);
        }
    }

    public static void handle(NpcInteractionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyNpcState(packet));
        context.setPacketHandled(true);
    }
}
