/*
 * Carries a client's request for a server-run Dead Eye volley from a gun named by its resource id,
 * with the marker targets, and serializes it for the Forge network channel. encode and decode use
 * the same field order. decode reruns the constructor's checks and turns any
 * IllegalArgumentException into a DecoderException. handle queues DeadEyeVolleyManager.submit with
 * the sending player as work on the server thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.common.DeadEyeConstants;
import com.tacz.deadeye.common.DeadEyeVolleyManager;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Request a server-side Dead Eye volley. Clients send the gun id and marker targets only.
 */
public final class C2SExecuteVolley {
    private final int requestId;
    private final int selectedSlot;
    private final ResourceLocation gunId;
    private final List<MarkerData> markers;

    public C2SExecuteVolley(int requestId, int selectedSlot, ResourceLocation gunId, List<MarkerData> markers) {
        if (requestId <= 0) throw new IllegalArgumentException("requestId must be positive");
        if (selectedSlot < 0 || selectedSlot > 8) throw new IllegalArgumentException("selected slot is out of range");
        Objects.requireNonNull(gunId, "gunId");
        Objects.requireNonNull(markers, "markers");
        // Only the upper bound is enforced, so an empty marker list is accepted here, unlike in
        // the projectile volley.
        if (markers.size() > DeadEyeConstants.MAX_MARKERS) {
            throw new IllegalArgumentException("too many Dead Eye markers");
        }
        this.requestId = requestId;
        this.selectedSlot = selectedSlot;
        this.gunId = gunId;
        this.markers = List.copyOf(markers);
    }

    public static void encode(C2SExecuteVolley message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        buffer.writeByte(message.selectedSlot);
        // The gun id is written as its toString text with the argument 128. decode reads it with
        // the same 128, so the two values must change together.
        buffer.m_130072_(message.gunId.toString(), 128);
        buffer.m_130130_(message.markers.size());
        for (MarkerData marker : message.markers) MarkerData.encode(marker, buffer);
    }

    public static C2SExecuteVolley decode(FriendlyByteBuf buffer) {
        try {
            int requestId = buffer.m_130242_();
            int selectedSlot = buffer.readUnsignedByte();
            String encodedGun = buffer.m_130136_(128);
            ResourceLocation gunId = ResourceLocation.m_135820_(encodedGun);
            // A null result is treated as an unparsable id and fails the decode before the marker
            // count is read.
            if (gunId == null) throw new DecoderException("invalid gun id");
            int count = buffer.m_130242_();
            // Zero is allowed. The range is checked before the ArrayList is sized, so a count of a
            // million never allocates or loops past MAX_MARKERS.
            if (count < 0 || count > DeadEyeConstants.MAX_MARKERS) {
                throw new DecoderException("Dead Eye marker count is out of range");
            }
            List<MarkerData> markers = new ArrayList<>(count);
            for (int index = 0; index < count; index++) markers.add(MarkerData.decode(buffer));
            return new C2SExecuteVolley(requestId, selectedSlot, gunId, markers);
        } catch (IllegalArgumentException exception) {
            // For example, a well-formed packet with slot 12 reaches the constructor, which
            // throws; the caller sees only a DecoderException carrying that cause.
            throw new DecoderException("invalid Dead Eye volley request", exception);
        }
    }

    public static void handle(C2SExecuteVolley message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer sender = context.getSender();
        // Without a server player to act for, the request is dropped but still marked handled.
        if (sender != null) context.enqueueWork(() -> DeadEyeVolleyManager.submit(sender, message));
        context.setPacketHandled(true);
    }

    public int requestId() { return requestId; }
    public int selectedSlot() { return selectedSlot; }
    public ResourceLocation gunId() { return gunId; }
    public List<MarkerData> markers() { return markers; }
}
