/*
 * Tells the client which marker ids the server accepted for a volley request. It is a class rather
 * than a record because it holds an array. The array is copied on the way in and on the way out,
 * so nothing outside can change a built message. The constructor checks the request id, the count
 * and each id. decode bounds the count before allocating and then relies on the constructor for
 * the rest. handle passes the message to ClientPacketBridge.volleyBegin on the game thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.common.DeadEyeConstants;

import io.netty.handler.codec.DecoderException;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class S2CVolleyBegin {
    private final int requestId;
    private final int[] acceptedMarkerIds;

    public S2CVolleyBegin(int requestId, int[] acceptedMarkerIds) {
        // Request ids start at 1, the same rule S2CVolleyEnd and S2CVolleyShot enforce.
        if (requestId <= 0) {
            throw new IllegalArgumentException("requestId must be positive");
        }
        // An empty array is allowed. More than DeadEyeConstants.MAX_MARKERS entries is rejected,
        // the same cap decode applies.
        if (acceptedMarkerIds == null || acceptedMarkerIds.length > DeadEyeConstants.MAX_MARKERS) {
            throw new IllegalArgumentException("accepted marker count is out of range");
        }
        for (int markerId : acceptedMarkerIds) {
            if (markerId < 0 || markerId > MarkerData.MAX_MARKER_ID) {
                throw new IllegalArgumentException("accepted marker id is out of range");
            }
        }
        this.requestId = requestId;
        // Copy so that later changes to the caller's array do not reach the message.
        this.acceptedMarkerIds = acceptedMarkerIds.clone();
    }

    public static void encode(S2CVolleyBegin message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.requestId);
        // The length goes first so decode knows how many ids follow.
        buffer.m_130130_(message.acceptedMarkerIds.length);
        for (int markerId : message.acceptedMarkerIds) {
            buffer.m_130130_(markerId);
        }
    }

    public static S2CVolleyBegin decode(FriendlyByteBuf buffer) {
        int requestId = buffer.m_130242_();
        int count = buffer.m_130242_();
        // The count is checked before the array is allocated, so a forged huge count cannot cause
        // a large allocation.
        if (count < 0 || count > DeadEyeConstants.MAX_MARKERS) {
            throw new DecoderException("accepted marker count is out of range");
        }
        int[] markerIds = new int[count];
        for (int i = 0; i < count; i++) {
            markerIds[i] = buffer.m_130242_();
        }
        // The request id and each marker id are checked only here, through the constructor.
        try {
            return new S2CVolleyBegin(requestId, markerIds);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("invalid Dead Eye volley-begin packet", exception);
        }
    }

    public static void handle(S2CVolleyBegin message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientPacketBridge.volleyBegin(message));
        context.setPacketHandled(true);
    }

    public int requestId() {
        return requestId;
    }

    /**
     * Returns a copy, so callers cannot alter the stored ids.
     */
    public int[] acceptedMarkerIds() {
        return acceptedMarkerIds.clone();
    }

    @Override
    public String toString() {
        return "S2CVolleyBegin[requestId=" + requestId
            + ", acceptedMarkerIds=" + Arrays.toString(acceptedMarkerIds) + "]";
    }
}
