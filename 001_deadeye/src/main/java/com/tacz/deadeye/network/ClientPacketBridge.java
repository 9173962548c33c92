/*
 * Unpacks each server-to-client Dead Eye message into plain fields and forwards them to the
 * matching DeadEyeClient handler. Every call goes through DistExecutor.unsafeRunWhenOn with
 * Dist.CLIENT, so on a dedicated server the body never runs. The nested lambda keeps DeadEyeClient
 * from being touched until the client side is confirmed.
 */
package com.tacz.deadeye.network;

import com.tacz.deadeye.client.DeadEyeClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

final class ClientPacketBridge {
    private ClientPacketBridge() {
    }

    /**
     * Argument order must match DeadEyeClient.handleSync: hits, meter, core, usage ticks, then the
     * active and infinite flags.
     */
    static void sync(S2CSync message) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeClient.handleSync(
                message.hits(), message.meter(), message.core(), message.usageTicks(),
                message.active(), message.infinite()));
    }

    static void levelUp(S2CLevelUp message) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeClient.handleLevelUp(message.tier()));
    }

    /**
     * Begin, shot and end messages each forward the request id, which ties every event to the
     * volley request with that id.
     */
    static void volleyBegin(S2CVolleyBegin message) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeClient.handleVolleyBegin(
                message.requestId(), message.acceptedMarkerIds()));
    }

    static void volleyShot(S2CVolleyShot message) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeClient.handleVolleyShot(
                message.requestId(), message.markerId()));
    }

    static void volleyEnd(S2CVolleyEnd message) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeClient.handleVolleyEnd(
                message.requestId(), message.reason()));
    }

    static void eagleState(S2CEagleState message) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadEyeClient.handleEagleState(
                message.active(), message.remainingTicks(), message.cooldownTicks(),
                message.maxDurationTicks(), message.infinite(), message.rejectedPulse()));
    }
}
