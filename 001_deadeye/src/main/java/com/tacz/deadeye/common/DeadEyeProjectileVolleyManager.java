/*
 * Serves a client request to fire a bow, crossbow or trident volley at Dead Eye markers. submit
 * throttles each player through a RequestGuard, checks Dead Eye state, the selected slot and the
 * weapon kind, then validates and caps the markers. It deactivates Dead Eye, sends the begin
 * message and fires through the weapon's own methods. During firing, fireAimed temporarily turns
 * the player toward the target and DeadEyeShotContext carries the marker's target. Rejections and
 * completed volleys both finish with sendVolleyEnd and a reason string.
 */
package com.tacz.deadeye.common;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.network.C2SExecuteProjectileVolley;
import com.tacz.deadeye.network.DeadEyeNetwork;
import com.tacz.deadeye.network.MarkerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

public final class DeadEyeProjectileVolleyManager {
    private static final long MIN_REQUEST_INTERVAL_MILLIS = 200L;
    /**
     * Entries are created on a player's first request and keyed by that player's UUID.
     */
    private static final Map<UUID, RequestGuard> GUARDS = new HashMap<>();

    private DeadEyeProjectileVolleyManager() {
    }

    public static void submit(ServerPlayer player, C2SExecuteProjectileVolley request) {
        long now = System.currentTimeMillis();
        RequestGuard guard = GUARDS.computeIfAbsent(player.m_20148_(), ignored -> new RequestGuard());
        // Request IDs must strictly increase, and at least 200 ms must pass since the last
        // accepted request. With the last ID 7 accepted at t=1000, ID 8 at t=1150 is rejected, ID
        // 8 at t=1250 passes, and ID 7 never passes. Since lastRequestId starts at 0, the first ID
        // must be positive.
        if (request.requestId() <= guard.lastRequestId
                || now - guard.lastRequestAt < MIN_REQUEST_INTERVAL_MILLIS) {
            reject(player, request, "rate_limited");
            return;
        }
        // The guard is updated before the state checks. A request rejected further down still uses
        // up its ID and restarts the interval.
        guard.lastRequestId = request.requestId();
        guard.lastRequestAt = now;

        DeadEyeData data = DeadEyeDataProvider.get(player).resolve().orElse(null);
        // Requires active Dead Eye data at tier number 2 or above, a player with m_6084_ true and
        // m_5833_ false, and no volley already running in DeadEyeVolleyManager.
        if (data == null
                || !data.isActive()
                || data.getTier().getNumber() < 2
                || !player.m_6084_()
                || player.m_5833_()
                || DeadEyeVolleyManager.hasVolley(player)) {
            reject(player, request, "dead_eye_inactive_or_busy");
            return;
        }
        if (player.m_150109_().f_35977_ != request.selectedSlot()) {
            reject(player, request, "weapon_mismatch");
            return;
        }

        ItemStack weapon = player.m_21205_();
        if (!matchesKind(weapon, request.kind())) {
            reject(player, request, "weapon_mismatch");
            return;
        }

        List<ResolvedMarker> accepted = validateMarkers(player, request.markers());
        int maximum = maximumShots(player, weapon, request.kind());
        if (maximum <= 0 || accepted.isEmpty()) {
            reject(player, request, "weapon_not_ready_or_no_valid_markers");
            return;
        }
        // Extra markers are cut in request order. A crossbow with 3 charged projectiles and 5
        // valid markers fires only at the first 3.
        if (accepted.size() > maximum) {
            accepted = new ArrayList<>(accepted.subList(0, maximum));
        }

        // Dead Eye is switched off and synced before any shot is fired.
        data.setActive(false);
        DeadEyeNetwork.sendSync(player, data);
        int[] ids = accepted.stream().mapToInt(value -> value.marker.markerId()).toArray();
        DeadEyeNetwork.sendVolleyBegin(player, request.requestId(), ids);
        List<Integer> fired = switch (request.kind()) {
            case BOW -> fireBow(player, weapon, accepted);
            case CROSSBOW -> fireCrossbow(player, weapon, accepted);
            case TRIDENT -> fireTrident(player, weapon, accepted);
        };
        // Shot messages are sent only after all firing has finished, one per marker ID the fire
        // method reported. The end reason is "completed" only when every accepted marker fired.
        for (int markerId : fired) {
            DeadEyeNetwork.sendVolleyShot(player, request.requestId(), markerId);
        }
        DeadEyeNetwork.sendVolleyEnd(
                player,
                request.requestId(),
                fired.size() == accepted.size() ? "completed" : "completed_partial");
    }

    /**
     * Keeps at most MAX_MARKERS entries. The first occurrence of an ID wins; because IDs are
     * recorded before point validation, a repeat of a rejected ID is also skipped. For entity
     * markers the UUID is found via m_6815_ and left null if no entity is found.
     */
    private static List<ResolvedMarker> validateMarkers(
            ServerPlayer player, List<MarkerData> proposed) {
        List<ResolvedMarker> accepted = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (MarkerData marker : proposed) {
            if (accepted.size() >= DeadEyeConstants.MAX_MARKERS || !ids.add(marker.markerId())) {
                continue;
            }
            Vec3 point = DeadEyeVolleyManager.validateMarkerPoint(player, marker);
            if (point == null) {
                continue;
            }
            UUID entityUuid = null;
            if (marker.type() == MarkerData.Type.ENTITY) {
                Entity entity = player.m_284548_().m_6815_(marker.entityId());
                entityUuid = entity == null ? null : entity.m_20148_();
            }
            accepted.add(new ResolvedMarker(marker, point, entityUuid));
        }
        return accepted;
    }

    /**
     * Zero means the weapon is not ready, and submit rejects. A bow allows 16 shots once it is the
     * stack in use and m_21252_ is at least 3. A charged crossbow allows its projectile count. A
     * trident allows 1 when m_21252_ is at least 10 and m_44932_ is 0.
     */
    private static int maximumShots(ServerPlayer player,
                                    ItemStack weapon,
                                    C2SExecuteProjectileVolley.Kind kind) {
        return switch (kind) {
            case BOW -> player.m_6117_()
                    && player.m_21211_() == weapon
                    && player.m_21252_() >= 3 ? 16 : 0;
            case CROSSBOW -> CrossbowItem.m_40932_(weapon) ? chargedProjectileCount(weapon) : 0;
            case TRIDENT -> player.m_6117_()
                    && player.m_21211_() == weapon
                    && player.m_21252_() >= 10
                    && EnchantmentHelper.m_44932_(weapon) == 0 ? 1 : 0;
        };
    }

    /**
     * Each marker is revalidated just before its shot, and a failed one is skipped and left out of
     * the result. The loop stops when the player has neither infinite ammo nor a non-empty m_6298_
     * stack, or when the bow stack empties. The finally block calls m_5810_ on every exit.
     */
    private static List<Integer> fireBow(ServerPlayer player,
                                        ItemStack bowStack,
                                        List<ResolvedMarker> markers) {
        BowItem bow = (BowItem) bowStack.m_41720_();
        // Captured once, so every arrow in the volley is released with the same timeLeft value.
        int timeLeft = player.m_21212_();
        List<Integer> fired = new ArrayList<>();
        try {
            for (ResolvedMarker marker : markers) {
                Vec3 refreshedPoint = DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker);
                if (refreshedPoint == null) {
                    continue;
                }
                boolean infinite = player.m_150110_().f_35937_
                        || EnchantmentHelper.m_44843_(Enchantments.f_44952_, bowStack) > 0;
                if (!infinite && player.m_6298_(bowStack).m_41619_()) {
                    break;
                }
                fireAimed(player, refreshedPoint, () ->
                        DeadEyeShotContext.executeAtProjectileTarget(
                                player, projectileTarget(marker, refreshedPoint),
                                () -> {
                                    bow.m_5551_(bowStack, player.m_284548_(), player, timeLeft);
                                    return null;
                                }));
                fired.add(marker.marker.markerId());
                if (bowStack.m_41619_()) {
                    break;
                }
            }
            return fired;
        } finally {
            player.m_5810_();
        }
    }

    /**
     * All markers are revalidated first. Then a single shoot call runs, aimed at the first target,
     * with every target passed to executeWithProjectileTargets. Speed is 1.6 when m_40871_ reports
     * f_42688_ and 3.15 otherwise. Every revalidated marker ID is returned as fired.
     */
    private static List<Integer> fireCrossbow(ServerPlayer player,
                                             ItemStack crossbow,
                                             List<ResolvedMarker> markers) {
        List<ResolvedMarker> revalidated = new ArrayList<>();
        List<DeadEyeShotContext.ProjectileTarget> targets = new ArrayList<>();
        for (ResolvedMarker marker : markers) {
            Vec3 point = DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker);
            if (point != null) {
                revalidated.add(marker);
                targets.add(projectileTarget(marker, point));
            }
        }
        if (targets.isEmpty()) {
            return List.of();
        }
        Vec3 first = targets.get(0).point();
        fireAimed(player, first, () ->
                DeadEyeShotContext.executeWithProjectileTargets(
                        player, targets,
                        () -> {
                            float speed = CrossbowItem.m_40871_(
                                    crossbow, Items.f_42688_) ? 1.6F : 3.15F;
                            CrossbowItem.m_40887_(
                                    player.m_284548_(), player,
                                    InteractionHand.MAIN_HAND, crossbow, speed, 0.0F);
                            CrossbowItem.m_40884_(crossbow, false);
                            return null;
                        }));
        return revalidated.stream().map(value -> value.marker.markerId()).toList();
    }

    /**
     * Only the first marker is used; submit guarantees the list is non-empty. If its point fails
     * revalidation, m_5810_ is still called and an empty list is returned, which makes the result
     * "completed_partial".
     */
    private static List<Integer> fireTrident(ServerPlayer player,
                                            ItemStack tridentStack,
                                            List<ResolvedMarker> markers) {
        ResolvedMarker marker = markers.get(0);
        Vec3 refreshedPoint = DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker);
        if (refreshedPoint == null) {
            player.m_5810_();
            return List.of();
        }
        int timeLeft = player.m_21212_();
        try {
            fireAimed(player, refreshedPoint,
                    () -> DeadEyeShotContext.executeAtProjectileTarget(
                            player, projectileTarget(marker, refreshedPoint), () -> {
                                ((TridentItem) tridentStack.m_41720_()).m_5551_(
                                        tridentStack, player.m_284548_(), player, timeLeft);
                                return null;
                            }));
        } finally {
            player.m_5810_();
        }
        return List.of(marker.marker.markerId());
    }

    /**
     * Yaw and pitch are computed from m_146892_ toward the point and restored in finally even if
     * the action throws. A target 5 blocks along +z gives yaw 0 and pitch 0; along +x gives yaw
     * -90; 5 up and 5 along +z gives pitch -45.
     */
    private static void fireAimed(ServerPlayer player, Vec3 point, Runnable action) {
        float oldYaw = player.m_146908_();
        float oldPitch = player.m_146909_();
        Vec3 delta = point.m_82546_(player.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        player.m_146922_(Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D)));
        player.m_146926_(Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, horizontal))));
        try {
            action.run();
        } finally {
            player.m_146922_(oldYaw);
            player.m_146926_(oldPitch);
        }
    }

    /**
     * With no tag the count is 0. Otherwise the size of the ChargedProjectiles compound list is
     * clamped to 0..3, so five entries count as 3.
     */
    private static int chargedProjectileCount(ItemStack crossbow) {
        if (crossbow.m_41783_() == null) {
            return 0;
        }
        ListTag projectiles = crossbow.m_41783_().m_128437_(
                "ChargedProjectiles", 10);
        return Math.max(0, Math.min(3, projectiles.size()));
    }

    private static boolean matchesKind(ItemStack stack,
                                       C2SExecuteProjectileVolley.Kind kind) {
        return switch (kind) {
            case BOW -> stack.m_41720_() instanceof BowItem;
            case CROSSBOW -> stack.m_41720_() instanceof CrossbowItem;
            case TRIDENT -> stack.m_41720_() instanceof TridentItem;
        };
    }

    /**
     * For bows and tridents in use, m_5810_ is called before the end message is sent. Crossbows
     * are left untouched.
     */
    private static void reject(ServerPlayer player,
                               C2SExecuteProjectileVolley request,
                               String reason) {
        if (request.kind() != C2SExecuteProjectileVolley.Kind.CROSSBOW
                && player.m_6117_()) {
            player.m_5810_();
        }
        DeadEyeNetwork.sendVolleyEnd(player, request.requestId(), reason);
    }

    private static DeadEyeShotContext.ProjectileTarget projectileTarget(
            ResolvedMarker marker, Vec3 point) {
        // Carry the marker and its entity identity along with the target point.
        return new DeadEyeShotContext.ProjectileTarget(
                point, marker.marker, marker.entityUuid);
    }

    /**
     * entityUuid is null for non-entity markers and for entity markers whose entity was not found.
     */
    private record ResolvedMarker(MarkerData marker, Vec3 point, UUID entityUuid) {
    }

    private static final class RequestGuard {
        private int lastRequestId;
        private long lastRequestAt = Long.MIN_VALUE / 2; // Do not impose a cooldown before the first request.
    }
}
