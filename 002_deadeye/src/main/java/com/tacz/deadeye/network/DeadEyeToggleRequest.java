/*
 * A client-to-server request carrying one boolean that asks the server to turn Dead Eye on or off.
 * It is encoded as a single boolean, and on arrival the request is handed to
 * DeadEyeUtil.handleToggle on the server thread.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.DeadEyeUtil;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record DeadEyeToggleRequest(boolean active) {
    public static void encode(DeadEyeToggleRequest packet, net.minecraft.network.FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active());
    }

    public static DeadEyeToggleRequest decode(net.minecraft.network.FriendlyByteBuf buf) {
        return new DeadEyeToggleRequest(buf.readBoolean());
    }

    public static void handle(DeadEyeToggleRequest packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // There is no sender when the packet did not arrive from a player connection. Such packets
        // are ignored but still marked handled.
        if (context.getSender() != null) {
            ServerPlayer player = context.getSender();
            // Forge runs network handlers off the main server thread, so the toggle is queued with
            // enqueueWork rather than applied here.
            context.enqueueWork(() -> DeadEyeUtil.handleToggle(player, packet.active()));
        }
        context.setPacketHandled(true);
    }
}
