/*
 * Runs Dead Eye volleys from a SuperbWarfare vehicle seat on the server, in the same flow as
 * GunVolleyManager. submit validates and stores one VehicleVolley per player, onServerTick
 * advances each by at most one shot per tick, and finishVolley, cancel or logout remove it and
 * settle the lethal-damage deferral. A volley is bound to a vehicle id, seat index and weapon
 * index that must still match on every tick. The weapon is fetched again before each shot, and the
 * player's rotation is never changed.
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
import com.tacz.deadeye.network.VehicleVolleyPacket;
import com.tacz.deadeye.network.VolleyMarker;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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
/** Paced server-authoritative volley execution for SuperbWarfare vehicle weapons. */
public final class VehicleVolleyManager {
    /**
     * Submissions less than 200 ms after the last accepted one are rejected as rate_limited.
     */
    private static final long requestIntervalMillis = 200L;
    /**
     * A volley running longer than one minute ends with vehicle_state_changed.
     */
    private static final long maxVolleyAgeMillis = 60_000L;
    /**
     * Running vehicle volleys by player UUID. This map is separate from the handheld one.
     */
    private static final Map<UUID, VehicleVolley> volleys = new HashMap<>();
    /**
     * Request history per player, kept until logout or server stop.
     */
    private static final Map<UUID, ShotRateLimit> rateLimits = new HashMap<>();

    private VehicleVolleyManager() {
    }

    /** Validates and stores a requested vehicle volley for paced server execution. */
    public static void submit(ServerPlayer player, VehicleVolleyPacket packet) {
        long now = System.currentTimeMillis();
        ShotRateLimit limit = rateLimits.computeIfAbsent(player.m_20148_(), ignored -> new ShotRateLimit());
        // Ids must rise and calls must be 200 ms apart: after id 9 at t=2000, id 10 at t=2100 is
        // refused. State updates only after both tests pass.
        if (packet.requestId() <= limit.lastRequestId || now - limit.lastSubmitMillis < requestIntervalMillis) {
            abortVolley(player, packet.requestId(), "rate_limited");
            return;
        }
        // Recorded before the Dead Eye and vehicle checks, so a later rejection still consumes the
        // id.
        limit.lastRequestId = packet.requestId();
        limit.lastSubmitMillis = now;

        DeadEyeData deadEye = DeadEyeProvider.get(player).resolve().orElse(null);
        // Besides the Dead Eye, player and whitelist checks, the player must currently occupy the
        // packet's vehicle, seat and weapon index, as decided by OptionalIntegrations.
        if (!OptionalIntegrations.isSuperbWarfareLoaded() || deadEye == null || !deadEye.isActive()
                || deadEye.getTier().getNumber() < 2 || !player.m_6084_() || player.m_5833_()
                || DeadEyeUtil.hasVolley(player)
                || !WhitelistData.get(player.m_20194_()).isAllowed(player)
                || !OptionalIntegrations.matchesSuperbVehicleWeapon(player, packet.vehicleId(),
                packet.seatIndex(), packet.weaponIndex())) {
            abortVolley(player, packet.requestId(), "vehicle_or_dead_eye_state_invalid");
            return;
        }
        // Even after the match succeeds, the weapon lookup can still come back null; that is
        // reported under its own reason.
        OptionalIntegrations.SuperbVehicleWeapon weapon = OptionalIntegrations.superbVehicleWeapon(player);
        if (weapon == null) {
            abortVolley(player, packet.requestId(), "vehicle_weapon_unavailable");
            return;
        }

        // Markers are re-checked here, then cut to the vehicle's available shots from the front.
        // For example, 4 markers with 2 shots keeps the first 2.
        List<MarkerTarget> selected = selectMarkers(player, packet.markers());
        int available = OptionalIntegrations.superbVehicleAvailableShots(weapon);
        if (selected.isEmpty() || available <= 0) {
            abortVolley(player, packet.requestId(), "no_ammo_or_valid_markers");
            return;
        }
        if (selected.size() > available) {
            selected = new ArrayList<>(selected.subList(0, available));
        }

        // The activation is spent and synced before storing, so a second submit fails the active
        // check.
        deadEye.setActive(false);
        NetworkHandler.sendSync(player, deadEye);
        // Only ids and indices are stored, not the weapon object, which is looked up fresh on each
        // shot.
        VehicleVolley volley = new VehicleVolley(player.m_20148_(), player.m_284548_().m_46472_(),
                packet.requestId(), packet.vehicleId(), packet.seatIndex(), packet.weaponIndex(), selected, now);
        volleys.put(player.m_20148_(), volley);
        // The deferral begun here is settled by finishVolley, cancel or the offline and logout
        // cleanup.
        LethalDamageDeferral.begin(player);
        // Sends the marker ids in the order they will be fired.
        NetworkHandler.sendVolleyBegin(player, packet.requestId(),
                selected.stream().mapToInt(target -> target.marker.markerId()).toArray());
    }

    /** Returns whether the player currently owns a running vehicle volley. */
    public static boolean hasVolley(LivingEntity entity) {
        return volleys.containsKey(entity.m_20148_());
    }

    /** Stops a running volley, cancels the damage deferral, and reports the reason. */
    public static void cancel(ServerPlayer player, String reason) {
        // No-op when no volley is stored. Otherwise the deferral is cancelled, not finished, and
        // the reason is sent.
        VehicleVolley volley = volleys.remove(player.m_20148_());
        if (volley != null) {
            LethalDamageDeferral.cancel(player.m_20148_());
            NetworkHandler.sendVolleyEnd(player, volley.requestId, sanitizeReason(reason));
        }
    }

    @SubscribeEvent
    /** Advances all vehicle volleys once per server tick. */
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs in the END phase only, and skips the work when the map is empty.
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END || volleys.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            // Volleys are dropped silently when no server instance is available.
            volleys.clear();
            return;
        }
        // A copy is iterated because finishing or discarding a volley edits the map.
        for (VehicleVolley volley : List.copyOf(volleys.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(volley.playerId);
            // Offline player: the volley is removed only if still stored, and its deferral is
            // cancelled.
            if (player == null) {
                volleys.remove(volley.playerId, volley);
                LethalDamageDeferral.cancel(volley.playerId);
            } else {
                advanceVolley(player, volley);
            }
        }
    }

    /** Fires one due vehicle shot or finishes the volley when termination conditions are met. */
    private static void advanceVolley(ServerPlayer player, VehicleVolley volley) {
        long now = System.currentTimeMillis();
        // Ends on age over a minute, failed player checks, a dimension change, lost whitelist
        // access, or the player no longer matching the vehicle, seat and weapon captured at
        // submit.
        if (now - volley.startMillis > maxVolleyAgeMillis || !player.m_6084_() || player.m_5833_()
                || !player.m_284548_().m_46472_().equals(volley.dimension)
                || !WhitelistData.get(player.m_20194_()).isAllowed(player)
                || !OptionalIntegrations.matchesSuperbVehicleWeapon(player, volley.vehicleId,
                volley.seatIndex, volley.weaponIndex)) {
            finishVolley(player, volley, "vehicle_state_changed");
            return;
        }
        // Wait until the next shot is due.
        if (now < volley.nextShotMillis) return;
        // A null weapon here ends the volley instead of waiting.
        OptionalIntegrations.SuperbVehicleWeapon weapon = OptionalIntegrations.superbVehicleWeapon(player);
        if (weapon == null) {
            finishVolley(player, volley, "vehicle_weapon_unavailable");
            return;
        }

        MarkerTarget target = null;
        Vec3 point = null;
        // Advances past markers that no longer validate, setting partial for each. It stops at the
        // first valid one.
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
        // Every remaining marker was invalid, so the volley ends, partial when any marker was
        // skipped.
        if (target == null || point == null || volley.cursor >= volley.markers.size()) {
            finishVolley(player, volley, volley.partial ? "completed_partial" : "completed");
            return;
        }

        // Cannot shoot: a bolt cycle is started when the gun data asks for one; otherwise, with no
        // vehicle ammo, the volley ends. Any other case waits and retries the same marker on the
        // next tick.
        if (!OptionalIntegrations.superbVehicleCanShoot(weapon, player)) {
            if (OptionalIntegrations.superbShouldStartBolt(weapon.gunData())) {
                OptionalIntegrations.superbVehicleStartBolt(weapon);
            } else if (!OptionalIntegrations.superbVehicleHasAmmo(weapon)) {
                finishVolley(player, volley, "insufficient_vehicle_ammo");
            }
            return;
        }
        // Resolves an entity marker to its UUID, which is left null when the entity is not in the
        // level.
        UUID entityUuid = null;
        if (target.marker.type() == VolleyMarker.MarkerType.ENTITY) {
            Entity entity = player.m_284548_().m_6815_(target.marker.entityId());
            entityUuid = entity == null ? null : entity.m_20148_();
        }
        // Marks the final marker; with 2 markers this holds at cursor 1.
        boolean lastTarget = volley.cursor >= volley.markers.size() - 1;
        ProjectileTargets.ProjectileTarget projectileTarget =
                new ProjectileTargets.ProjectileTarget(point, target.marker, entityUuid, lastTarget);
        boolean fired;
        // Shotguns get max(1, round(pellets × 0.8)) copies of the target: 10 pellets gives 8, and
        // 0 gives 1. Unlike the handheld path, no Dead Eye spread is passed to the vehicle shot.
        if (OptionalIntegrations.superbIsShotgun(weapon.gunData())) {
            int pelletCount = Math.max(1, Math.round(OptionalIntegrations.superbProjectileAmount(weapon.gunData())
                    * 0.8F));
            List<ProjectileTargets.ProjectileTarget> pelletTargets = new ArrayList<>(pelletCount);
            for (int i = 0; i < pelletCount; i++) pelletTargets.add(projectileTarget);
            fired = ProjectileTargets.executeWithProjectileTargetsPreservingSpread(player, pelletTargets,
                    // Every pellet is assigned the same marker target.
                    () -> OptionalIntegrations.shootSuperbVehicle(weapon, player,
                            projectileTarget.entityUuid(), projectileTarget.point()));
        } else {
            fired = ProjectileTargets.executeAtProjectileTarget(player, projectileTarget,
                    () -> OptionalIntegrations.shootSuperbVehicle(weapon, player,
                            projectileTarget.entityUuid(), projectileTarget.point()));
        }
        // An unfired shot is retried next tick with the same cursor and timer.
        if (!fired) return;
        NetworkHandler.sendVolleyShot(player, volley.requestId, target.marker.markerId());
        volley.cursor++;
        // The pace is the vehicle weapon's interval, raised to at least 150 ms: 100 gives 150, and
        // 250 stays 250.
        volley.nextShotMillis = now + Math.max(150L, OptionalIntegrations
                .superbVehicleShotIntervalMillis(weapon, player));
        // Finishes as soon as the last marker is shot.
        if (volley.cursor >= volley.markers.size()) {
            finishVolley(player, volley, volley.partial ? "completed_partial" : "completed");
        }
    }

    /**
     * Preserves order, ignores repeated marker ids (recorded even if invalid) and failing markers,
     * and adds no more once MAX_MARKERS are selected.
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

    private static void finishVolley(ServerPlayer player, VehicleVolley volley, String reason) {
        // Removes only this exact volley, so the deferral finish and end packet happen once. Only
        // the two completion reasons count as completed.
        if (volleys.remove(player.m_20148_(), volley)) {
            LethalDamageDeferral.finish(player,
                    "completed".equals(reason) || "completed_partial".equals(reason));
            NetworkHandler.sendVolleyEnd(player, volley.requestId, sanitizeReason(reason));
        }
    }

    private static void abortVolley(ServerPlayer player, int requestId, String reason) {
        // Sends an end packet for a request that never became a volley.
        NetworkHandler.sendVolleyEnd(player, requestId, sanitizeReason(reason));
    }

    private static String sanitizeReason(@Nullable String reason) {
        // Falls back to cancelled for null or blank input and truncates at 64 characters.
        if (reason == null || reason.isBlank()) return "cancelled";
        return reason.length() > 64 ? reason.substring(0, 64) : reason;
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Forgets the player's volley, rate history and deferral without sending an end packet.
        UUID playerId = event.getEntity().m_20148_();
        volleys.remove(playerId);
        rateLimits.remove(playerId);
        LethalDamageDeferral.cancel(playerId);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Empties both maps when the server stops.
        volleys.clear();
        rateLimits.clear();
    }

    /**
     * A running vehicle volley. The identity fields are fixed at submit, while cursor,
     * nextShotMillis and partial change as it fires.
     */
    private static final class VehicleVolley {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final int requestId;
        private final UUID vehicleId;
        private final int seatIndex;
        private final int weaponIndex;
        private final List<MarkerTarget> markers;
        private final long startMillis;
        /**
         * nextShotMillis starts at 0, so the first due check passes at once.
         */
        private int cursor;
        private long nextShotMillis;
        private boolean partial;

        private VehicleVolley(UUID playerId, ResourceKey<Level> dimension, int requestId,
                              UUID vehicleId, int seatIndex, int weaponIndex,
                              List<MarkerTarget> markers, long startMillis) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.requestId = requestId;
            this.vehicleId = vehicleId;
            this.seatIndex = seatIndex;
            this.weaponIndex = weaponIndex;
            this.markers = markers;
            this.startMillis = startMillis;
        }
    }

    private static final class ShotRateLimit {
        private int lastRequestId;
        /**
         * Halved minimum keeps the subtraction in submit from overflowing while letting the first
         * request through.
         */
        private long lastSubmitMillis = Long.MIN_VALUE / 2;
    }

    /**
     * Holds one accepted marker; data() is a second accessor for it.
     */
    private record MarkerTarget(VolleyMarker marker) {
        public VolleyMarker data() { return marker; }
    }
}
