/*
 * Carries a client's request to fire a volley of bow, crossbow or trident projectiles at a list of
 * markers, and serializes it for the Forge network channel. The constructor checks identity and
 * marker count. decode reads fields in the same order encode writes them and reruns those checks
 * through the constructor, so a malformed packet fails as a DecoderException. handle queues
 * DeadEyeProjectileVolleyManager.submit with the sending player as work on the server thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.common.DeadEyeConstants;
import com.tacz.deadeye.common.DeadEyeProjectileVolleyManager;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to fire a marker-bound bow, crossbow or trident volley.
 */
public final class C2SExecuteProjectileVolley {
    public enum Kind { BOW, CROSSBOW, TRIDENT }

    private final int requestId;
    private final int selectedSlot;
    private final Kind kind;
    private final List<MarkerData> markers;

    public C2SExecuteProjectileVolley(int requestId, int selectedSlot, Kind kind, List<MarkerData> markers) {
        // Slot must lie in 0..8, the range of a hotbar slot, and a request id of zero or below is
        // rejected.
        if (requestId <= 0 || selectedSlot < 0 || selectedSlot > 8) {
            throw new IllegalArgumentException("invalid projectile volley identity");
        }
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(markers, "markers");
        // An empty marker list is invalid here, unlike in C2SExecuteVolley: a volley needs one to
        // MAX_MARKERS targets.
        if (markers.isEmpty() || markers.size() > DeadEyeConstants.MAX_MARKERS) {
            throw new IllegalArgumentException("invalid projectile marker count");
        }
        this.requestId = requestId;
        this.selectedSlot = selectedSlot;
        this.kind = kind;
        // List.copyOf stores an unmodifiable list, so later changes to the caller's list do not
        // reach the packet.
        this.markers = List.copyOf(markers);
    }

    public static void encode(C2SExecuteProjectileVolley message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.writeByte(message.selectedSlot);
        // Kind is sent as its ordinal in one byte, so reordering the enum constants changes the
        // wire meaning for both sides.
        buffer.writeByte(message.kind.ordinal());
        buffer.m_130130_(message.markers.size());
        message.markers.forEach(marker -> MarkerData.encode(marker, buffer));
    }

    public static C2SExecuteProjectileVolley decode(FriendlyByteBuf buffer) {
        try {
            int requestId = buffer.m_130242_();
            int slot = buffer.readUnsignedByte();
            int kindOrdinal = buffer.readUnsignedByte();
            // The byte is read unsigned, so only the upper bound needs checking; with three kinds,
            // byte 3 fails.
            if (kindOrdinal >= Kind.values().length) throw new DecoderException("unknown projectile weapon kind");
            int count = buffer.m_130242_();
            if (count <= 0 || count > DeadEyeConstants.MAX_MARKERS) {
                throw new DecoderException("projectile marker count is out of range");
            }
            List<MarkerData> markers = new ArrayList<>(count);
            for (int index = 0; index < count; index++) markers.add(MarkerData.decode(buffer));
            return new C2SExecuteProjectileVolley(requestId, slot, Kind.values()[kindOrdinal], markers);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid projectile volley request", exception);
        }
    }

    public static void handle(C2SExecuteProjectileVolley message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // Without a server player to act for, the message is dropped but still marked handled.
        if (sender != null) context.enqueueWork(() -> DeadEyeProjectileVolleyManager.submit(sender, message));
        context.setPacketHandled(true);
    }

    public int requestId() { return requestId; }
    public int selectedSlot() { return selectedSlot; }
    public Kind kind() { return kind; }
    public List<MarkerData> markers() { return markers; }
}
