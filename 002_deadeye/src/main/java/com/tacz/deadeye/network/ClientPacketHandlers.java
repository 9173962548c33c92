/*
 * Client-side dispatch for server-to-client packets. Each apply method unpacks a packet record's
 * fields and forwards them to a static handler on DeadEyeController or DeadEyeHandler. Packet
 * handle methods, such as EagleStateSync.handle, call these from work queued on the main thread.
 * DistExecutor.unsafeRunWhenOn runs the inner body only on the client distribution. The nested
 * supplier means the client handler classes are touched only when that body actually runs.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.client.DeadEyeController;
import com.tacz.deadeye.client.DeadEyeHandler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Holds static methods only; the private constructor blocks instances, and package-private access
 * keeps callers inside the network package.
 */
final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    /**
     * The arguments must follow handleSync's parameter order exactly. Many of them are adjacent
     * booleans, ints or floats, so swapping two of them still compiles and silently mixes up the
     * values.
     */
    static void applySync(DeadEyeSyncPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleSync(message.hits(), message.selectedTier(), message.meter(), message.core(), message.usageTicks(), message.active(), message.infinite(), message.accessAllowed(), message.simpleHud(), message.quickDrawMultiple(), message.marstonSound(), message.tier2RequiredHits(), message.tier3RequiredHits(), message.tier4RequiredHits(), message.drainPerTick())); }
    static void applyLevelUp(DeadEyeTierPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleLevelUp(message.tier())); }
    static void applyVolleyBegin(VolleyBeginPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleVolleyBegin(message.requestId(), message.acceptedMarkerIds())); }
    static void applyVolleyShot(VolleyShotAckPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleVolleyShot(message.requestId(), message.markerId())); }
    static void applyVolleyEnd(VolleyEndPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleVolleyEnd(message.requestId(), message.reason())); }
    /**
     * The record's constructor has already checked the tick ranges, so handleEagleState never sees
     * negative ticks or a max duration below 1.
     */
    static void applyEagleState(EagleStateSync message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleEagleState(message.active(), message.remainingTicks(), message.cooldownTicks(), message.maxDurationTicks(), message.infinite(), message.rejectedPulse())); }
    static void applyQuickDrawResult(QuickdrawResultPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeController.handleQuickDrawResult(message.success(), message.hotbarSlot(), message.multiple(), message.autoMark(), message.reason())); }
    /**
     * NPC packets go to DeadEyeHandler, not DeadEyeController, and the packet's defuse field
     * becomes handleState's third argument.
     */
    static void applyNpcState(NpcInteractionPacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeHandler.handleState(message.entityId(), message.stage(), message.defuse(), message.accepted())); }
    static void applyNpcLine(NpcDialoguePacket message) { DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeHandler.speakPlayerLine(message.line())); }

}
