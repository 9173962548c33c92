/*
 * Carries a single boolean from client to server, written and read as one boolean, and queues
 * EagleEyeController.handleToggle with it for the sending player.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.compat.EagleEyeController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to toggle Eagle Eye.
 */
public record ToggleEagleEyePacket(boolean active) {
    public static void encode(ToggleEagleEyePacket message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.active);
    }

    public static ToggleEagleEyePacket decode(FriendlyByteBuf buffer) {
        return new ToggleEagleEyePacket(buffer.readBoolean());
    }

    public static void handle(ToggleEagleEyePacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // Nothing is queued when there is no sender, and the flag is passed on without any checks.
        if (player != null) context.enqueueWork(() -> EagleEyeController.handleToggle(player, message.active));
        context.setPacketHandled(true);
    }
}
