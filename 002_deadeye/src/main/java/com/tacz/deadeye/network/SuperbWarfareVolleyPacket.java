/*
 * Carries a Superb Warfare volley: request id, selected slot, an item id and a non-empty marker
 * list. encode writes the fields in one fixed order and decode reads them back in that order.
 * decode checks the marker count early and rebuilds the packet through the constructor, turning
 * any IllegalArgumentException into a DecoderException. handle passes the message to
 * GunVolleyManager.submit on the server thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;
import com.tacz.deadeye.compat.GunVolleyManager;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Submits a Superb Warfare Dead Eye volley for the item in the selected slot. */
public final class SuperbWarfareVolleyPacket {
    private final int requestId;
    private final int selectedSlot;
    private final ResourceLocation itemId;
    private final List<VolleyMarker> markers;

    public SuperbWarfareVolleyPacket(int requestId, int selectedSlot,
            ResourceLocation itemId, List<VolleyMarker> markers) {
        // decode reads the slot as an unsigned byte, so wire values 9..255 reach this check and
        // are rejected.
        if (requestId <= 0 || selectedSlot < 0 || selectedSlot > 8) {
            throw new IllegalArgumentException("invalid Superb Warfare volley identity");
        }
        this.itemId = Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(markers, "markers");
        if (markers.isEmpty() || markers.size() > DeadEyeConstants.MAX_MARKERS) {
            throw new IllegalArgumentException("invalid Superb Warfare marker count");
        }
        this.requestId = requestId;
        this.selectedSlot = selectedSlot;
        this.markers = List.copyOf(markers);
    }

    public static void encode(SuperbWarfareVolleyPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.writeByte(message.selectedSlot);
        // The item id is written with m_130085_ and read back with m_130281_, not with the
        // length-capped string used by GunVolleyPacket. The two calls must stay paired.
        buffer.m_130085_(message.itemId);
        buffer.m_130130_(message.markers.size());
        message.markers.forEach(marker -> VolleyMarker.encode(marker, buffer));
    }

    public static SuperbWarfareVolleyPacket decode(FriendlyByteBuf buffer) {
        try {
            int requestId = buffer.m_130242_();
            int selectedSlot = buffer.readUnsignedByte();
            ResourceLocation itemId = buffer.m_130281_();
            int count = buffer.m_130242_();
            // This check runs before the list is allocated, so a count of 0 or one above
            // MAX_MARKERS fails without reading any marker.
            if (count <= 0 || count > DeadEyeConstants.MAX_MARKERS) {
                throw new DecoderException("Superb Warfare marker count is out of range");
            }
            List<VolleyMarker> markers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) markers.add(VolleyMarker.decode(buffer));
            return new SuperbWarfareVolleyPacket(requestId, selectedSlot, itemId, markers);
        } catch (IllegalArgumentException e) {
            throw new DecoderException("invalid Superb Warfare volley request", e);
        }
    }

    public static void handle(SuperbWarfareVolleyPacket message,
            Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // With no sender nothing is queued, but the packet is marked handled either way.
        if (player != null) {
            context.enqueueWork(() -> GunVolleyManager.submit(player, message));
        }
        context.setPacketHandled(true);
    }

    public int requestId() { return requestId; }
    public int selectedSlot() { return selectedSlot; }
    public ResourceLocation itemId() { return itemId; }
    public List<VolleyMarker> markers() { return markers; }
}
