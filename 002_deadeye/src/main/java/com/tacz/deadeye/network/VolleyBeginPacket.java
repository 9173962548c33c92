/*
 * Tells the client a volley has started and which marker ids were accepted for it. The constructor
 * checks the request id, the count against DeadEyeConstants.MAX_MARKERS and each id, then keeps
 * its own copy of the array. encode writes the request id, the count and each id in turn; decode
 * reads that layout back, and handle queues ClientPacketHandlers.applyVolleyBegin on the main
 * thread. The accessor also returns a copy, so no caller shares the stored array.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeConstants;

import io.netty.handler.codec.DecoderException;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Start of a volley with the marker ids the server accepted. The id array is copied on
 * construction and on access.
 */
public final class VolleyBeginPacket {
    private final int requestId;
    private final int[] acceptedMarkerIds;

    public VolleyBeginPacket(int requestId, int[] acceptedMarkerIds) {
        if (requestId <= 0) {
            throw new IllegalArgumentException("requestId must be positive");
        }
        // An empty array is allowed, so a volley can begin with no accepted markers.
        if (acceptedMarkerIds == null || acceptedMarkerIds.length > DeadEyeConstants.MAX_MARKERS) {
            throw new IllegalArgumentException("accepted marker count is out of range");
        }
        for (int acceptedMarkerId : acceptedMarkerIds) {
            // Ids run from 0 to 1000000000 inclusive, the same range VolleyShotAckPacket enforces
            // for markerId.
            if (acceptedMarkerId < 0 || acceptedMarkerId > 1000000000) {
                throw new IllegalArgumentException("accepted marker id is out of range");
            }
        }
        this.requestId = requestId;
        // Cloning here means later changes to the caller's array don't reach this packet.
        this.acceptedMarkerIds = acceptedMarkerIds.clone();
    }

    public static void encode(VolleyBeginPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        // The length goes ahead of the ids so decode knows how many values to read.
        buffer.m_130130_(message.acceptedMarkerIds.length);
        for (int acceptedMarkerId : message.acceptedMarkerIds) {
            buffer.m_130130_(acceptedMarkerId);
        }
    }

    public static VolleyBeginPacket decode(FriendlyByteBuf buffer) {
        int requestId = buffer.m_130242_();
        int count = buffer.m_130242_();
        // The count is bounded before the array is allocated, so an oversized count fails here
        // rather than allocating, and a negative one fails rather than throwing
        // NegativeArraySizeException.
        if (count < 0 || count > DeadEyeConstants.MAX_MARKERS) {
            throw new DecoderException("accepted marker count is out of range");
        }
        int[] acceptedMarkerIds = new int[count];
        for (int index = 0; index < count; index++) {
            acceptedMarkerIds[index] = buffer.m_130242_();
        }
        // requestId and the individual ids are checked by the constructor, not in the read loop,
        // and its IllegalArgumentException is rethrown as a DecoderException.
        try {
            return new VolleyBeginPacket(requestId, acceptedMarkerIds);
        } catch (IllegalArgumentException ex) {
            throw new DecoderException("invalid Dead Eye volley-begin packet", ex);
        }
    }

    public static void handle(VolleyBeginPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketHandlers.applyVolleyBegin(message));
        context.setPacketHandled(true);
    }

    public int requestId() {
        return requestId;
    }

    public int[] acceptedMarkerIds() {
        // Returns a fresh copy on each call, so modifying the result never changes the packet.
        return acceptedMarkerIds.clone();
    }

    @Override
    public String toString() {
        // Arrays.toString prints the ids themselves rather than the array's identity.
        return "S2CVolleyBegin[requestId=" + requestId
                + ", acceptedMarkerIds=" + Arrays.toString(acceptedMarkerIds) + "]";
    }
}
