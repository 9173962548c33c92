/*
 * Carries a TaCZ gun Dead Eye volley from client to server: request id, selected slot, gun id and
 * a marker list. The constructor validates every field, and encode writes the fields in a fixed
 * order. decode reads them back in that same order and rebuilds the packet through the
 * constructor. handle queues DeadEyeUtil.submit for the sending player.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;
import com.tacz.deadeye.compat.DeadEyeUtil;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class GunVolleyPacket {
	private final int requestId;
	private final int selectedSlot;
	private final ResourceLocation gunId;
	private final List<VolleyMarker> markers;

	public GunVolleyPacket(int requestId, int selectedSlot, ResourceLocation gunId, List<VolleyMarker> markers) {
		if (requestId <= 0) throw new IllegalArgumentException("requestId must be positive");
		// decode reads the slot as an unsigned byte (0..255), so wire values above 8 are rejected
		// here.
		if (selectedSlot < 0 || selectedSlot > 8) throw new IllegalArgumentException("selected slot is out of range");
		this.requestId = requestId;
		this.selectedSlot = selectedSlot;
		this.gunId = Objects.requireNonNull(gunId, "gunId");
		Objects.requireNonNull(markers, "markers");
		// Unlike the other volley packets, this one accepts an empty marker list; only the upper
		// bound is checked.
		if (markers.size() > DeadEyeConstants.MAX_MARKERS) throw new IllegalArgumentException("too many Dead Eye markers");
		// The list is copied into an immutable list, so later changes to the caller's list do not
		// alter the packet.
		this.markers = List.copyOf(markers);
	}

	public static void encode(GunVolleyPacket message, FriendlyByteBuf buffer) {
		buffer.m_130130_(message.requestId);
		buffer.writeByte(message.selectedSlot);
		// The id string is capped at 128 characters, and decode uses the same cap, so both limits
		// must change together.
		buffer.m_130072_(message.gunId.toString(), 128);
		buffer.m_130130_(message.markers.size());
		for (VolleyMarker marker : message.markers) VolleyMarker.encode(marker, buffer);
	}

	public static GunVolleyPacket decode(FriendlyByteBuf buffer) {
		try {
			int requestId = buffer.m_130242_();
			int selectedSlot = buffer.readUnsignedByte();
			ResourceLocation gunId = ResourceLocation.m_135820_(buffer.m_130136_(128));
			if (gunId == null) throw new DecoderException("invalid gun id");
			int count = buffer.m_130242_();
			// The count is checked before the list is allocated or any marker is read, so an
			// out-of-range count fails at once.
			if (count < 0 || count > DeadEyeConstants.MAX_MARKERS) throw new DecoderException("Dead Eye marker count is out of range");
			List<VolleyMarker> markers = new ArrayList<>(count);
			for (int i = 0; i < count; i++) markers.add(VolleyMarker.decode(buffer));
			return new GunVolleyPacket(requestId, selectedSlot, gunId, markers);
		} catch (IllegalArgumentException ex) {
			throw new DecoderException("invalid Dead Eye volley request", ex);
		}
	}

	public static void handle(GunVolleyPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		ServerPlayer player = context.getSender();
		// enqueueWork runs the submit later on the server thread. When there is no sender nothing
		// is queued, but the packet is still marked handled.
		if (player != null) context.enqueueWork(() -> DeadEyeUtil.submit(player, message));
		context.setPacketHandled(true);
	}

	public int requestId() { return requestId; }
	public int selectedSlot() { return selectedSlot; }
	public ResourceLocation gunId() { return gunId; }
	public List<VolleyMarker> markers() { return markers; }
}
