/*
 * Carries a bow, crossbow or trident volley request: request id, selected slot, weapon kind and a
 * non-empty marker list. encode writes those fields in order, with the kind as its ordinal in one
 * byte. decode reads them in the same order and checks the ordinal and marker count before
 * building the list. It then passes everything through the constructor's checks, and handle queues
 * VolleyManager.submit for the sender on the server thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;
import com.tacz.deadeye.compat.VolleyManager;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Submits up to sixteen markers for a bow, crossbow, or trident volley. */
public final class ProjectileVolleyPacket {
    // Ordinals are sent over the network; keep the order stable.
    public enum ProjectileKind { BOW, CROSSBOW, TRIDENT }

    private final int requestId;
    private final int selectedSlot;
    private final ProjectileKind kind;
    private final List<VolleyMarker> markers;

    public ProjectileVolleyPacket(int requestId, int selectedSlot, ProjectileKind kind, List<VolleyMarker> markers) {
        // The slot must be 0..8 and the request id positive. Unlike GunVolleyPacket, an empty
        // marker list is also rejected below.
        if (requestId <= 0 || selectedSlot < 0 || selectedSlot > 8) throw new IllegalArgumentException("invalid projectile volley identity");
        this.kind = Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(markers, "markers");
        if (markers.isEmpty() || markers.size() > DeadEyeConstants.MAX_MARKERS) throw new IllegalArgumentException("invalid projectile marker count");
        this.requestId = requestId;
        this.selectedSlot = selectedSlot;
        this.markers = List.copyOf(markers);
    }

    public static void encode(ProjectileVolleyPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.writeByte(message.selectedSlot);
        // The ordinal is written as one byte and read back unsigned, so the enum can hold at most
        // 256 constants before the encoding breaks.
        buffer.writeByte(message.kind.ordinal());
        buffer.m_130130_(message.markers.size());
        message.markers.forEach(marker -> VolleyMarker.encode(marker, buffer));
    }

    public static ProjectileVolleyPacket decode(FriendlyByteBuf buffer) {
        try {
            int requestId = buffer.m_130242_();
            int selectedSlot = buffer.readUnsignedByte();
            int kindOrdinal = buffer.readUnsignedByte();
            // An unknown ordinal throws DecoderException directly; since that is not an
            // IllegalArgumentException, the catch below lets it pass unchanged.
            if (kindOrdinal >= ProjectileKind.values().length) throw new DecoderException("unknown projectile weapon kind");
            int count = buffer.m_130242_();
            // Zero is rejected here as well as in the constructor, so an empty volley fails before
            // any marker is read.
            if (count <= 0 || count > DeadEyeConstants.MAX_MARKERS) throw new DecoderException("projectile marker count is out of range");
            List<VolleyMarker> markers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) markers.add(VolleyMarker.decode(buffer));
            return new ProjectileVolleyPacket(requestId, selectedSlot, ProjectileKind.values()[kindOrdinal], markers);
        } catch (IllegalArgumentException e) {
            throw new DecoderException("invalid projectile volley request", e);
        }
    }

    public static void handle(ProjectileVolleyPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> VolleyManager.submit(player, message));
        context.setPacketHandled(true);
    }

    public int requestId() { return requestId; }
    public int selectedSlot() { return selectedSlot; }
    public ProjectileKind kind() { return kind; }
    public List<VolleyMarker> markers() { return markers; }
}
