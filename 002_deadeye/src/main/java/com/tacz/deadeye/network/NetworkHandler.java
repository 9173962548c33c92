/*
 * Owns the mod's single SimpleChannel and the registration of every packet on it. It also provides
 * typed send helpers. Client code calls the send methods that build request records and route them
 * through sendToServer. Server code calls the ServerPlayer overloads, which build response records
 * and deliver them to that one player through sendPacket. init must run before any send so that
 * each packet class has a message id. The registration order fixes those ids, so it must be the
 * same on client and server.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.compat.WhitelistData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {

    /**
     * Both the client and the server predicate accept only this exact string. Any mismatch,
     * including a peer without the channel, fails the version check.
     */
    private static final String PROTOCOL_VERSION = "16";
    /**
     * Ids are handed out from 0 in the order of the registerMessage calls, so moving one
     * registration line shifts every later id.
     */
    private static final AtomicInteger nextMessageId = new AtomicInteger();
    /**
     * Set once by init so that repeated calls never register the same packet twice.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("tacz_deadeye", "main"),
            () -> PROTOCOL_VERSION,
            v -> PROTOCOL_VERSION.equals(v),
            v -> PROTOCOL_VERSION.equals(v)
    );

    private NetworkHandler() {}

    public static void init() {
        // compareAndSet lets exactly one caller through, even when init and register are both
        // called or are called from two threads; later calls return at once.
        if (!initialized.compareAndSet(false, true)) return;
        // The first ten registrations are PLAY_TO_SERVER requests and receive ids 0 to 9.
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), DeadEyeToggleRequest.class, DeadEyeToggleRequest::encode, DeadEyeToggleRequest::decode, DeadEyeToggleRequest::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), GunVolleyPacket.class, GunVolleyPacket::encode, GunVolleyPacket::decode, GunVolleyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), ProjectileVolleyPacket.class, ProjectileVolleyPacket::encode, ProjectileVolleyPacket::decode, ProjectileVolleyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), SuperbWarfareVolleyPacket.class, SuperbWarfareVolleyPacket::encode, SuperbWarfareVolleyPacket::decode, SuperbWarfareVolleyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), VehicleVolleyPacket.class, VehicleVolleyPacket::encode, VehicleVolleyPacket::decode, VehicleVolleyPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), ToggleEagleEyePacket.class, ToggleEagleEyePacket::encode, ToggleEagleEyePacket::decode, ToggleEagleEyePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), QuickDrawRequest.class, QuickDrawRequest::encode, QuickDrawRequest::decode, QuickDrawRequest::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), SelectTierRequest.class, SelectTierRequest::encode, SelectTierRequest::decode, SelectTierRequest::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), NpcFocusPacket.class, NpcFocusPacket::encode, NpcFocusPacket::decode, NpcFocusPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), NpcInteractionRequest.class, NpcInteractionRequest::encode, NpcInteractionRequest::decode, NpcInteractionRequest::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The remaining nine are PLAY_TO_CLIENT packets and receive ids 10 to 18.
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), DeadEyeSyncPacket.class, DeadEyeSyncPacket::encode, DeadEyeSyncPacket::decode, DeadEyeSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), DeadEyeTierPacket.class, DeadEyeTierPacket::encode, DeadEyeTierPacket::decode, DeadEyeTierPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), VolleyBeginPacket.class, VolleyBeginPacket::encode, VolleyBeginPacket::decode, VolleyBeginPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), VolleyShotAckPacket.class, VolleyShotAckPacket::encode, VolleyShotAckPacket::decode, VolleyShotAckPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), VolleyEndPacket.class, VolleyEndPacket::encode, VolleyEndPacket::decode, VolleyEndPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), EagleStateSync.class, EagleStateSync::encode, EagleStateSync::decode, EagleStateSync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), QuickdrawResultPacket.class, QuickdrawResultPacket::encode, QuickdrawResultPacket::decode, QuickdrawResultPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), NpcInteractionPacket.class, NpcInteractionPacket::encode, NpcInteractionPacket::decode, NpcInteractionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextMessageId.getAndIncrement(), NpcDialoguePacket.class, NpcDialoguePacket::encode, NpcDialoguePacket::decode, NpcDialoguePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * This is only an alias for init, so it inherits the same idempotence.
     */
    public static void register() {
        init();
    }

    /**
     * Nothing here checks the side. It is meant for client code that has a server connection.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }

    public static void sendToggle(boolean active) {
        sendToServer(new DeadEyeToggleRequest(active));
    }

    public static void sendEagleToggle(boolean enabled) {
        sendToServer(new ToggleEagleEyePacket(enabled));
    }

    /**
     * The constructor checks hotbarSlot (0 to 8) only when begin is true. A cancel request can
     * pass any slot.
     */
    public static void sendQuickDraw(boolean begin, int hotbarSlot) {
        sendToServer(new QuickDrawRequest(begin, hotbarSlot));
    }

    /**
     * A tier outside 1 to 4 throws IllegalArgumentException here on the client, before anything is
     * sent.
     */
    public static void sendSelectTier(int tier) {
        sendToServer(new SelectTierRequest(tier));
    }

    public static void sendNpcFocus(int entityId) {
        sendToServer(new NpcFocusPacket(entityId));
    }

    /**
     * Throws before sending if entityId is 0 or negative or action is null.
     */
    public static void sendNpcInteraction(int entityId, com.tacz.deadeye.compat.NpcInteraction.Reaction action) {
        sendToServer(new NpcInteractionRequest(entityId, action));
    }

    /**
     * The requestId sent here is the one the server echoes back in the volley begin, shot and end
     * packets that the client matches against.
     */
    public static void sendExecuteVolley(int requestId, int hotbarSlot, ResourceLocation gunId, List<VolleyMarker> markers) {
        sendToServer(new GunVolleyPacket(requestId, hotbarSlot, gunId, markers));
    }

    public static void sendExecuteProjectileVolley(int requestId, int hotbarSlot, ProjectileVolleyPacket.ProjectileKind projectileKind, List<VolleyMarker> markers) {
        sendToServer(new ProjectileVolleyPacket(requestId, hotbarSlot, projectileKind, markers));
    }

    public static void sendExecuteSuperbVolley(int requestId, int hotbarSlot, ResourceLocation gunId, List<VolleyMarker> markers) {
        sendToServer(new SuperbWarfareVolleyPacket(requestId, hotbarSlot, gunId, markers));
    }

    public static void sendExecuteSuperbVehicleVolley(int requestId, UUID vehicleUuid, int seatIndex, int turretIndex, List<VolleyMarker> markers) {
        sendToServer(new VehicleVolleyPacket(requestId, vehicleUuid, seatIndex, turretIndex, markers));
    }

    /**
     * Reads every field from the capability. The drain rate is the value for the capability's
     * current drain level at the moment of the call.
     */
    public static void sendSync(ServerPlayer player, DeadEyeData capability) {
        sendSync(player, capability.getHits(), capability.getTier().getNumber(), capability.getMeter(), capability.getCore(), capability.getUsageTicks(), capability.isActive(), capability.isDeadEyeInfinite(), capability.isSimpleHud(), capability.isQuickDrawMultiple(), capability.isMarstonSound(), capability.getTier2RequiredHits(), capability.getTier3RequiredHits(), capability.getTier4RequiredHits(), capability.getDrainPerTick(capability.getDrainLevel()));
    }

    public static void sendSync(ServerPlayer player, int hits, int selectedTier, float meter, float core, long usageTicks, boolean active, boolean infinite, boolean simpleHud, boolean quickDrawMultiple, boolean marstonSound, int tier2Hits, int tier3Hits, int tier4Hits, float drainPerTick) {
        // accessAllowed is worked out fresh from the server's whitelist on every sync rather than
        // stored, so a whitelist change shows up in the next sync.
        boolean accessAllowed = WhitelistData.get(player.m_20194_()).isAllowed(player);
        sendPacket(player, new DeadEyeSyncPacket(hits, selectedTier, meter, core, usageTicks, active, infinite, accessAllowed, simpleHud, quickDrawMultiple, marstonSound, tier2Hits, tier3Hits, tier4Hits, drainPerTick));
    }

    public static void sendLevelUp(ServerPlayer player, int tier) {
        sendPacket(player, new DeadEyeTierPacket(tier));
    }

    /**
     * The array is passed to the packet as given.
     */
    public static void sendVolleyBegin(ServerPlayer player, int requestId, int[] acceptedIds) {
        sendPacket(player, new VolleyBeginPacket(requestId, acceptedIds));
    }

    public static void sendVolleyShot(ServerPlayer player, int requestId, int markerId) {
        sendPacket(player, new VolleyShotAckPacket(requestId, markerId));
    }

    public static void sendVolleyEnd(ServerPlayer player, int requestId, String reason) {
        sendPacket(player, new VolleyEndPacket(requestId, reason));
    }

    /**
     * EagleStateSync's constructor checks the tick ranges, so bad values throw here on the server
     * instead of reaching the wire.
     */
    public static void sendEagleState(ServerPlayer player, boolean active, int remainingTicks, int cooldownTicks, int maxDurationTicks, boolean infinite, boolean rejectedPulse) {
        sendPacket(player, new EagleStateSync(active, remainingTicks, cooldownTicks, maxDurationTicks, infinite, rejectedPulse));
    }

    public static void sendQuickDrawResult(ServerPlayer player, boolean success, int hotbarSlot, boolean multiple, boolean autoMark, String reason) {
        sendPacket(player, new QuickdrawResultPacket(success, hotbarSlot, multiple, autoMark, reason));
    }

    public static void sendNpcInteractionState(ServerPlayer player, int entityId, int stage, boolean defused, boolean accepted) {
        sendPacket(player, new NpcInteractionPacket(entityId, stage, defused, accepted));
    }

    public static void sendNpcPlayerLine(ServerPlayer player, String line) {
        sendPacket(player, new NpcDialoguePacket(line));
    }

    /**
     * PacketDistributor.PLAYER sends to that one player's connection only.
     */
    private static void sendPacket(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
