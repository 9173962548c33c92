/*
 * Runs Dead Eye volleys for a held SuperbWarfare gun on the server. submit checks the request's
 * rate, Dead Eye state, held item and markers, then stores one GunVolley per player, turns Dead
 * Eye off and starts lethal-damage deferral. On each server tick, onServerTick walks a copy of the
 * stored volleys, and advanceVolley fires at most one shot per volley, aiming the player at the
 * next valid marker and pacing shots by the weapon's interval. A volley ends through finishVolley,
 * cancel, the offline cleanup or logout, which remove it from the shared map and settle the
 * deferral. The client hears of begin, each shot and end through NetworkHandler.
 */
package com.tacz.deadeye.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.SuperbWarfareVolleyPacket;
import com.tacz.deadeye.network.VolleyMarker;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tacz_deadeye")
/** Paced server-authoritative volley execution for the selected SuperbWarfare handheld weapon. */
public final class GunVolleyManager {
    /**
     * Minimum gap between accepted submissions from one player. A request 150 ms after the last
     * accepted one is rejected as rate_limited.
     */
    private static final long requestIntervalMillis = 200L;
    /**
     * A volley older than this, one minute after submit, ends with state_changed on its next tick
     * even if markers remain.
     */
    private static final long maxVolleyAgeMillis = 60_000L;
    /**
     * Running volleys by player UUID. Only submit adds entries; finishVolley, cancel, the tick
     * loop's offline cleanup, logout and server stop remove them.
     */
    private static final Map<UUID, GunVolley> volleys = new HashMap<>();
    /**
     * Per-player submission history. It outlives each volley, so request ids must keep rising
     * until the player logs out.
     */
    private static final Map<UUID, ShotRateLimit> rateLimits = new HashMap<>();

    private GunVolleyManager() {
    }

    /** Validates and stores a requested handheld volley for paced server execution. */
    public static void submit(ServerPlayer player, SuperbWarfareVolleyPacket packet) {
        long now = System.currentTimeMillis();
        ShotRateLimit limit = rateLimits.computeIfAbsent(player.m_20148_(), ignored -> new ShotRateLimit());
        // Request ids must strictly increase and submissions must be at least 200 ms apart. After
        // id 5 at t=1000, either id 5 again or id 6 at t=1150 is rejected. A rejection here leaves
        // the stored id and time unchanged.
        if (packet.requestId() <= limit.lastRequestId || now - limit.lastSubmitMillis < requestIntervalMillis) {
            abortVolley(player, packet.requestId(), "rate_limited");
            return;
        }
        // The id and time are recorded before the remaining checks. A request that fails later
        // still uses up its id and starts a new 200 ms window.
        limit.lastRequestId = packet.requestId();
        limit.lastSubmitMillis = now;

        DeadEyeData deadEye = DeadEyeProvider.get(player).resolve().orElse(null);
        // Requires the SuperbWarfare integration, an active Dead Eye of tier 2 or higher, the
        // player state checks, no volley as reported by DeadEyeUtil.hasVolley, and whitelist
        // permission.
        if (!OptionalIntegrations.isSuperbWarfareLoaded() || deadEye == null || !deadEye.isActive()
                || deadEye.getTier().getNumber() < 2 || !player.m_6084_() || player.m_5833_()
                || DeadEyeUtil.hasVolley(player) || !WhitelistData.get(player.m_20194_()).isAllowed(player)) {
            abortVolley(player, packet.requestId(), "dead_eye_inactive_or_busy");
            return;
        }
        // The client's selected slot must equal the server's. The held stack must also yield
        // SuperbWarfare gun data and an item id equal to the packet's.
        if (player.m_150109_().f_35977_ != packet.selectedSlot()) {
            abortVolley(player, packet.requestId(), "weapon_mismatch");
            return;
        }
        ItemStack stack = player.m_21205_();
        ResourceLocation itemId = OptionalIntegrations.itemId(stack);
        Object gunData = OptionalIntegrations.superbGunData(stack);
        if (gunData == null || itemId == null || !itemId.equals(packet.itemId())) {
            abortVolley(player, packet.requestId(), "weapon_mismatch");
            return;
        }

        // Markers are re-validated on the server, and available is how many shots the gun can
        // still supply. The list is cut from the front, so 5 valid markers with 3 available shots
        // keeps the first 3.
        List<MarkerTarget> selected = selectMarkers(player, packet.markers());
        int available = OptionalIntegrations.superbAvailableShots(gunData, player);
        if (selected.isEmpty() || available <= 0) {
            abortVolley(player, packet.requestId(), "no_ammo_or_valid_markers");
            return;
        }
        if (selected.size() > available) {
            selected = new ArrayList<>(selected.subList(0, available));
        }

        // Dead Eye is switched off and synced before the volley is stored, so each activation
        // yields one volley. The stack reference and gun data captured below are reused on every
        // later tick.
        deadEye.setActive(false);
        NetworkHandler.sendSync(player, deadEye);
        GunVolley volley = new GunVolley(player.m_20148_(), player.m_284548_().m_46472_(), packet.requestId(),
                packet.selectedSlot(), stack, itemId, gunData, selected, now);
        volleys.put(player.m_20148_(), volley);
        // The deferral begun here is settled later by finishVolley, cancel, the offline cleanup or
        // logout.
        LethalDamageDeferral.begin(player);
        // Sends the client the marker ids to be shot, in firing order.
        NetworkHandler.sendVolleyBegin(player, packet.requestId(),
                selected.stream().mapToInt(target -> target.marker.markerId()).toArray());
    }

    /** Returns whether the player currently owns a running handheld volley. */
    public static boolean hasVolley(LivingEntity entity) {
        return volleys.containsKey(entity.m_20148_());
    }

    /** Stops a running volley, cancels the damage deferral, and reports the reason. */
    public static void cancel(ServerPlayer player, String reason) {
        // Acts only if a volley was stored. Unlike finishVolley, the deferral is cancelled rather
        // than finished.
        GunVolley volley = volleys.remove(player.m_20148_());
        if (volley != null) {
            LethalDamageDeferral.cancel(player.m_20148_());
            NetworkHandler.sendVolleyEnd(player, volley.requestId, sanitizeReason(reason));
        }
    }

    @SubscribeEvent
    /** Advances all handheld volleys once per server tick. */
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase, and returns at once when no volley is stored.
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END || volleys.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            // With no server to find players in, volleys are dropped without end packets and
            // without touching the deferral.
            volleys.clear();
            return;
        }
        // Iterates a copy because the removal below and finishVolley change the map during the
        // loop.
        for (GunVolley volley : List.copyOf(volleys.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(volley.playerId);
            // Player not online: the volley is discarded and its deferral cancelled, with no end
            // packet. The two-argument remove takes out only this exact volley.
            if (player == null) {
                volleys.remove(volley.playerId, volley);
                LethalDamageDeferral.cancel(volley.playerId);
            } else {
                advanceVolley(player, volley);
            }
        }
    }

    /** Fires one due handheld shot or finishes the volley when termination conditions are met. */
    private static void advanceVolley(ServerPlayer player, GunVolley volley) {
        long now = System.currentTimeMillis();
        // Ends the volley if any of these hold: it is over a minute old, the player fails the
        // state checks, the dimension changed, whitelist access was lost, or the slot or held
        // stack changed. The stack test compares references, so an equal but different stack also
        // ends it.
        if (now - volley.startMillis > maxVolleyAgeMillis || !player.m_6084_() || player.m_5833_()
                || !player.m_284548_().m_46472_().equals(volley.dimension)
                || !WhitelistData.get(player.m_20194_()).isAllowed(player)
                || player.m_150109_().f_35977_ != volley.selectedSlot
                || player.m_21205_() != volley.stack
                || !volley.itemId.equals(OptionalIntegrations.itemId(volley.stack))) {
            finishVolley(player, volley, "state_changed");
            return;
        }
        // Wait until the next shot is due.
        if (now < volley.nextShotMillis) return;

        MarkerTarget target = null;
        Vec3 point = null;
        // Skips markers that DeadEyeUtil no longer validates, advancing the cursor and flagging
        // the volley partial. The first valid marker becomes this shot's target.
        while (volley.cursor < volley.markers.size()) {
            MarkerTarget candidate = volley.markers.get(volley.cursor);
            Vec3 candidatePoint = DeadEyeUtil.validateMarkerPoint(player, candidate.marker);
            if (candidatePoint != null) {
                target = candidate;
                point = candidatePoint;
                break;
            }
            volley.cursor++;
            volley.partial = true;
        }
        // Reached when every remaining marker failed validation. The volley then ends as
        // completed_partial, since reaching here means a marker was skipped.
        if (target == null || point == null || volley.cursor >= volley.markers.size()) {
            finishVolley(player, volley, volley.partial ? "completed_partial" : "completed");
            return;
        }

        // If the gun cannot shoot now, this tick either starts a bolt cycle or, with no ammo left,
        // ends the volley; otherwise it simply waits. The cursor does not move, so the same marker
        // is tried again on the next tick.
        if (!OptionalIntegrations.superbCanShoot(volley.gunData, player)) {
            if (OptionalIntegrations.superbShouldStartBolt(volley.gunData)) {
                OptionalIntegrations.superbStartBolt(volley.gunData);
            } else if (!OptionalIntegrations.superbHasAmmo(volley.gunData, player)) {
                finishVolley(player, volley, "insufficient_ammo");
            }
            return;
        }
        // An entity marker's network id is resolved to a UUID. If the entity is not found, the
        // UUID stays null and only the point guides the shot.
        UUID entityUuid = null;
        if (target.marker.type() == VolleyMarker.MarkerType.ENTITY) {
            Entity entity = player.m_284548_().m_6815_(target.marker.entityId());
            entityUuid = entity == null ? null : entity.m_20148_();
        }
        // True only for the final marker. With 3 markers, cursor 2 gives 2 >= 2.
        boolean lastTarget = volley.cursor >= volley.markers.size() - 1;
        ProjectileTargets.ProjectileTarget projectileTarget =
                new ProjectileTargets.ProjectileTarget(point, target.marker, entityUuid, lastTarget);

        // The player's rotation is saved and pointed at the target for the shot. The finally block
        // restores it, so a shot call that throws still leaves the view unchanged.
        float previousYaw = player.m_146908_();
        float previousPitch = player.m_146909_();
        boolean fired;
        aimAt(player, point);
        try {
            if (OptionalIntegrations.superbIsShotgun(volley.gunData)) {
                // Shotguns fire 80% of their pellet count, rounded, with at least one pellet: 8
                // gives round(6.4) = 6, and 1 gives round(0.8) = 1. Every pellet gets the same
                // ProjectileTarget.
                int pelletCount = Math.max(1, Math.round(OptionalIntegrations.superbProjectileAmount(volley.gunData)
                        * 0.8F));
                List<ProjectileTargets.ProjectileTarget> pelletTargets = new ArrayList<>(pelletCount);
                for (int i = 0; i < pelletCount; i++) pelletTargets.add(projectileTarget);
                fired = ProjectileTargets.executeWithProjectileTargetsPreservingSpread(player, pelletTargets,
                        // Shotguns fire with the weapon's Dead Eye spread.
                        () -> OptionalIntegrations.shootSuperb(volley.gunData, player,
                                projectileTarget.entityUuid(), projectileTarget.point(),
                                OptionalIntegrations.superbDeadEyeSpread(volley.gunData)));
            } else {
                // Non-shotgun weapons fire at the target point with zero spread.
                fired = ProjectileTargets.executeAtProjectileTarget(player, projectileTarget,
                        () -> OptionalIntegrations.shootSuperb(volley.gunData, player,
                                projectileTarget.entityUuid(), projectileTarget.point(), 0.0));
            }
        } finally {
            player.m_146922_(previousYaw);
            player.m_146926_(previousPitch);
        }
        // A shot that did not go off leaves cursor and timer unchanged, so it is retried on the
        // next tick.
        if (!fired) return;
        NetworkHandler.sendVolleyShot(player, volley.requestId, target.marker.markerId());
        volley.cursor++;
        // The next shot waits the weapon's interval, but never less than 150 ms: 60 ms becomes
        // 150, and 300 stays 300. nextShotMillis starts at 0, so the first shot is due on the
        // first tick.
        volley.nextShotMillis = now + Math.max(150L, OptionalIntegrations.superbShotIntervalMillis(volley.gunData));
        // Ends right after the last shot rather than on a later tick. The partial flag picks the
        // reason.
        if (volley.cursor >= volley.markers.size()) {
            finishVolley(player, volley, volley.partial ? "completed_partial" : "completed");
        }
    }

    /**
     * Keeps the submitted order, drops repeated marker ids and markers that fail validation, and
     * stops adding once DeadEyeConstants.MAX_MARKERS are chosen. An id is recorded even when its
     * marker is invalid, so a later marker with that id is skipped too.
     */
    private static List<MarkerTarget> selectMarkers(ServerPlayer player, List<VolleyMarker> submitted) {
        List<MarkerTarget> selected = new ArrayList<>();
        Set<Integer> markerIds = new HashSet<>();
        for (VolleyMarker marker : submitted) {
            if (selected.size() >= DeadEyeConstants.MAX_MARKERS || !markerIds.add(marker.markerId())) continue;
            if (DeadEyeUtil.validateMarkerPoint(player, marker) != null) {
                selected.add(new MarkerTarget(marker));
            }
        }
        return selected;
    }

    /**
     * Sets yaw and pitch from the eye to the point. Yaw is atan2(dz, dx) in degrees minus 90, so a
     * point along +z (dx 0, dz 1) gives 0. Pitch is the negated elevation, so a point 1 up and 1
     * away gives -45. Both values pass through Mth.m_14177_.
     */
    private static void aimAt(ServerPlayer player, Vec3 point) {
        Vec3 eye = player.m_146892_();
        Vec3 delta = point.m_82546_(eye);
        double flatDistance = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        player.m_146922_(Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0)));
        player.m_146926_(Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, flatDistance))));
    }

    private static void finishVolley(ServerPlayer player, GunVolley volley, String reason) {
        // The two-argument remove succeeds only while this exact volley is stored. The deferral is
        // therefore settled and the end packet sent once, even if a newer volley took its place.
        // The deferral hears "completed" only for the completed and completed_partial reasons.
        if (volleys.remove(player.m_20148_(), volley)) {
            LethalDamageDeferral.finish(player,
                    "completed".equals(reason) || "completed_partial".equals(reason));
            NetworkHandler.sendVolleyEnd(player, volley.requestId, sanitizeReason(reason));
        }
    }

    private static void abortVolley(ServerPlayer player, int requestId, String reason) {
        // Reports a rejected request by its id without touching any stored state.
        NetworkHandler.sendVolleyEnd(player, requestId, sanitizeReason(reason));
    }

    private static String sanitizeReason(@Nullable String reason) {
        // A null or blank reason becomes cancelled, and a longer one is cut to 64 characters
        // before it goes into a packet.
        if (reason == null || reason.isBlank()) return "cancelled";
        return reason.length() > 64 ? reason.substring(0, 64) : reason;
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's volley, rate-limit history and deferral without an end packet. After
        // the next login, request ids are checked against 0 again.
        UUID playerId = event.getEntity().m_20148_();
        volleys.remove(playerId);
        rateLimits.remove(playerId);
        LethalDamageDeferral.cancel(playerId);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears both maps; the deferral is not touched here.
        volleys.clear();
        rateLimits.clear();
    }

    /**
     * One running volley. Every field except cursor, nextShotMillis and partial is fixed at submit
     * and checked or used on each tick.
     */
    private static final class GunVolley {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final int requestId;
        private final int selectedSlot;
        private final ItemStack stack;
        private final ResourceLocation itemId;
        private final Object gunData;
        private final List<MarkerTarget> markers;
        private final long startMillis;
        /**
         * cursor indexes the next marker to shoot, and partial records that at least one marker
         * was skipped.
         */
        private int cursor;
        private long nextShotMillis;
        private boolean partial;

        private GunVolley(UUID playerId, ResourceKey<Level> dimension, int requestId,
                          int selectedSlot, ItemStack stack, ResourceLocation itemId, Object gunData,
                          List<MarkerTarget> markers, long startMillis) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.requestId = requestId;
            this.selectedSlot = selectedSlot;
            this.stack = stack;
            this.itemId = itemId;
            this.gunData = gunData;
            this.markers = markers;
            this.startMillis = startMillis;
        }
    }

    private static final class ShotRateLimit {
        private int lastRequestId;
        /**
         * Starts far in the past so the first submission passes the 200 ms check. Halving
         * MIN_VALUE keeps "now minus it" from overflowing. lastRequestId starts at 0, so the first
         * accepted id must be at least 1.
         */
        private long lastSubmitMillis = Long.MIN_VALUE / 2;
    }

    /**
     * Wraps one accepted marker; data() returns the same marker as the record accessor.
     */
    private record MarkerTarget(VolleyMarker marker) {
        public VolleyMarker data() { return marker; }
    }
}
