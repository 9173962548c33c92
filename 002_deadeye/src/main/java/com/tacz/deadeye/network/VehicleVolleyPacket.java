/*
 * Carries a Dead Eye volley fired from one vehicle weapon: request id, vehicle UUID, seat index,
 * weapon index and a non-empty marker list. encode and decode use the same field order, with both
 * indices stored as single bytes. decode rebuilds the packet through the constructor, so the same
 * range rules apply on both sides. handle queues VehicleVolleyManager.submit for the sender on the
 * server thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;
import com.tacz.deadeye.compat.VehicleVolleyManager;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Submits a Dead Eye volley from a specific Superb Warfare vehicle turret.
 */
public final class VehicleVolleyPacket {
    private final int requestId;
    private final UUID vehicleId;
    private final int seatIndex;
    private final int weaponIndex;
    private final List<VolleyMarker> markers;

    public VehicleVolleyPacket(int requestId, UUID vehicleId, int seatIndex,
                               int weaponIndex, List<VolleyMarker> markers) {
        // The seat must be 0..63 and the weapon 0..255, so both fit the one-byte encoding. A
        // decoded weapon index is always in range, while seat values 64..255 from the wire fail
        // here.
        if (requestId <= 0 || seatIndex < 0 || seatIndex > 63 || weaponIndex < 0 || weaponIndex > 255) {
            throw new IllegalArgumentException("invalid vehicle volley identity");
        }
        this.vehicleId = Objects.requireNonNull(vehicleId, "vehicleId");
        Objects.requireNonNull(markers, "markers");
        if (markers.isEmpty() || markers.size() > DeadEyeConstants.MAX_MARKERS) {
            throw new IllegalArgumentException("invalid vehicle marker count");
        }
        this.requestId = requestId;
        this.seatIndex = seatIndex;
        this.weaponIndex = weaponIndex;
        this.markers = List.copyOf(markers);
    }

    public static void encode(VehicleVolleyPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        // The UUID is written with m_130077_ and read with m_130259_. The order request id, UUID,
        // seat, weapon, count must match decode exactly.
        buffer.m_130077_(message.vehicleId);
        buffer.writeByte(message.seatIndex);
        buffer.writeByte(message.weaponIndex);
        buffer.m_130130_(message.markers.size());
        message.markers.forEach(marker -> VolleyMarker.encode(marker, buffer));
    }

    public static VehicleVolleyPacket decode(FriendlyByteBuf buffer) {
        try {
            int requestId = buffer.m_130242_();
            UUID vehicleId = buffer.m_130259_();
            int seatIndex = buffer.readUnsignedByte();
            int weaponIndex = buffer.readUnsignedByte();
            int count = buffer.m_130242_();
            // Zero or too many markers fail before the list is allocated; the constructor repeats
            // this check for packets built locally.
            if (count <= 0 || count > DeadEyeConstants.MAX_MARKERS) throw new DecoderException("vehicle marker count is out of range");
            List<VolleyMarker> markers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) markers.add(VolleyMarker.decode(buffer));
            return new VehicleVolleyPacket(requestId, vehicleId, seatIndex, weaponIndex, markers);
        } catch (IllegalArgumentException e) {
            throw new DecoderException("invalid Superb Warfare vehicle volley", e);
        }
    }

    public static void handle(VehicleVolleyPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // Without a sender no work is queued, but the packet is still marked handled.
        if (player != null) {
            context.enqueueWork(() -> VehicleVolleyManager.submit(player, message));
        }
        context.setPacketHandled(true);
    }

    public int requestId() { return requestId; }
    public UUID vehicleId() { return vehicleId; }
    public int seatIndex() { return seatIndex; }
    public int weaponIndex() { return weaponIndex; }
    public List<VolleyMarker> markers() { return markers; }
}
