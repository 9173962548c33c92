/*
 * Creates the mod's one Forge SimpleChannel, registers ten message types on it, and gives static
 * helpers that build a message and send it, either to the server or to a single player. init must
 * run before any message is sent or received. An AtomicBoolean guard makes repeat calls, including
 * those made through register, do nothing. Message ids come from NEXT_ID in the order
 * registerMessage is called, so that order is part of the wire format both sides must share. Each
 * message class supplies its own static encode, decode and handle methods, and each registration
 * limits that message to one network direction.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.capability.DeadEyeData;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DeadEyeNetwork {
    /**
     * The same string is both sent and required on each side, so a peer that reports a different
     * version is refused by the channel.
     */
    private static final String PROTOCOL_VERSION = "4";
    /**
     * Starts at 0 and is bumped once per registration. DeadEyeToggleRequest gets id 0 and
     * S2CEagleState gets id 9.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /**
     * Guard that lets init register messages once, even if several threads call it.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    /**
     * Built in the static initializer, so the channel named tacz_deadeye:main exists as soon as
     * this class loads, before init has registered anything.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("tacz_deadeye", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals);

    private DeadEyeNetwork() {
    }

    public static void init() {
        // Only the first caller flips the flag from false to true. Every later call returns here,
        // so no id is used twice.
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        // The four client-to-server requests come first and take ids 0 to 3. The Optional
        // direction keeps each message from being accepted on the wrong side.
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), DeadEyeToggleRequest.class, DeadEyeToggleRequest::encode, DeadEyeToggleRequest::decode,
            DeadEyeToggleRequest::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), C2SExecuteVolley.class, C2SExecuteVolley::encode,
            C2SExecuteVolley::decode, C2SExecuteVolley::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), C2SExecuteProjectileVolley.class,
            C2SExecuteProjectileVolley::encode, C2SExecuteProjectileVolley::decode,
            C2SExecuteProjectileVolley::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), ToggleEagleEyePacket.class, ToggleEagleEyePacket::encode,
            ToggleEagleEyePacket::decode, ToggleEagleEyePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Server-to-client messages take ids 4 to 9. Their handlers hand the work to
        // ClientPacketBridge.
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), S2CSync.class, S2CSync::encode, S2CSync::decode,
            S2CSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), S2CLevelUp.class, S2CLevelUp::encode, S2CLevelUp::decode,
            S2CLevelUp::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), S2CVolleyBegin.class, S2CVolleyBegin::encode,
            S2CVolleyBegin::decode, S2CVolleyBegin::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), S2CVolleyShot.class, S2CVolleyShot::encode,
            S2CVolleyShot::decode, S2CVolleyShot::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), S2CVolleyEnd.class, S2CVolleyEnd::encode,
            S2CVolleyEnd::decode, S2CVolleyEnd::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(NEXT_ID.getAndIncrement(), S2CEagleState.class, S2CEagleState::encode,
            S2CEagleState::decode, S2CEagleState::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Alias that just calls init, so it shares the same once-only guard.
     */
    public static void register() {
        init();
    }

    /**
     * Sends over the channel's connection to the server, so the send helpers below that use it are
     * meant for the client side.
     */
    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendToggle(boolean active) {
        sendToServer(new DeadEyeToggleRequest(active));
    }

    public static void sendEagleToggle(boolean active) {
        sendToServer(new ToggleEagleEyePacket(active));
    }

    public static void sendExecuteVolley(
            int requestId, int selectedSlot, ResourceLocation gunId, List<MarkerData> markers) {
        sendToServer(new C2SExecuteVolley(requestId, selectedSlot, gunId, markers));
    }

    public static void sendExecuteProjectileVolley(int requestId, int selectedSlot,
            C2SExecuteProjectileVolley.Kind kind, List<MarkerData> markers) {
        sendToServer(new C2SExecuteProjectileVolley(requestId, selectedSlot, kind, markers));
    }

    /**
     * Copies a snapshot of the capability's fields into an S2CSync. Its constructor checks ranges,
     * so out-of-range data fails here on the server with IllegalArgumentException rather than on
     * the client.
     */
    public static void sendSync(ServerPlayer player, DeadEyeData data) {
        sendSync(player, data.getHits(), data.getMeter(), data.getCore(), data.getUsageTicks(),
            data.isActive(), data.isDeadEyeInfinite());
    }

    public static void sendSync(ServerPlayer player, int hits, float meter, float core, long usageTicks,
            boolean active, boolean infinite) {
        send(player, new S2CSync(hits, meter, core, usageTicks, active, infinite));
    }

    public static void sendLevelUp(ServerPlayer player, int tier) {
        send(player, new S2CLevelUp(tier));
    }

    /**
     * The array is copied by the S2CVolleyBegin constructor, so the caller may reuse it after this
     * call.
     */
    public static void sendVolleyBegin(ServerPlayer player, int requestId, int[] acceptedMarkerIds) {
        send(player, new S2CVolleyBegin(requestId, acceptedMarkerIds));
    }

    public static void sendVolleyShot(ServerPlayer player, int requestId, int markerId) {
        send(player, new S2CVolleyShot(requestId, markerId));
    }

    /**
     * reason must be non-blank and at most S2CVolleyEnd.MAX_REASON_LENGTH characters, or the
     * constructor throws before anything is sent.
     */
    public static void sendVolleyEnd(ServerPlayer player, int requestId, String reason) {
        send(player, new S2CVolleyEnd(requestId, reason));
    }

    public static void sendEagleState(ServerPlayer player, boolean active, int remainingTicks, int cooldownTicks,
            int maxDurationTicks, boolean infinite, boolean rejectedPulse) {
        send(player, new S2CEagleState(active, remainingTicks, cooldownTicks, maxDurationTicks, infinite,
            rejectedPulse));
    }

    /**
     * Sends to the given player alone through PacketDistributor.PLAYER. The supplier only hands
     * back the captured player.
     */
    private static void send(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
