/*
 * Sends one positive NPC entity id to the server, which queues NpcInteraction.focus for the
 * sending player on the main thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.NpcInteraction;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Request to focus the NPC entity with the given id. */
public record NpcFocusPacket(int entityId) {
	public NpcFocusPacket {
		// Ids of 0 or below fail here, and decode turns that failure into a DecoderException.
		if (entityId <= 0) throw new IllegalArgumentException("NPC entity id must be positive");
	}

	public static void encode(NpcFocusPacket packet, FriendlyByteBuf buffer) {
		buffer.m_130130_(packet.entityId);
	}

	public static NpcFocusPacket decode(FriendlyByteBuf buffer) {
		try {
			return new NpcFocusPacket(buffer.m_130242_());
		} catch (IllegalArgumentException exception) {
			throw new DecoderException("Invalid NPC focus request", exception);
		}
	}

	public static void handle(NpcFocusPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		ServerPlayer player = context.getSender();
		// A missing sender skips the focus call, but the packet is still marked handled.
		if (player != null) context.enqueueWork(() -> NpcInteraction.focus(player, packet.entityId));
		context.setPacketHandled(true);
	}
}
