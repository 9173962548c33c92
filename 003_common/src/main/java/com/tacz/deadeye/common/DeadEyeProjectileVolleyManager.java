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

    private static final Map<UUID, RequestGuard> GUARDS = new HashMap<>();

    private DeadEyeProjectileVolleyManager() {
    }

    public static void submit(ServerPlayer player, C2SExecuteProjectileVolley request) {
        long now = System.currentTimeMillis();
        // Each player's request ids must strictly increase, and requests must be at least 200 ms
        // apart. A rate-limited request leaves the guard unchanged. A request that fails a later
        // check has still used up its id and interval.
        RequestGuard guard = GUARDS.computeIfAbsent(player.m_20148_(), ignored -> new RequestGuard());
        // A new guard starts with lastRequestId 0, so an id of 0 or below is always rejected.
        if (request.requestId() <= guard.lastRequestId || now - guard.lastRequestAt < MIN_REQUEST_INTERVAL_MILLIS) {
            reject(player, request, "rate_limited");
            return;
        }
        guard.lastRequestId = request.requestId();
        guard.lastRequestAt = now;

        DeadEyeData data = DeadEyeDataProvider.get(player).resolve().orElse(null);
        if (data == null || !data.isActive() || data.getTier().getNumber() < 2
                || !player.m_6084_() || player.m_5833_() || DeadEyeVolleyManager.hasVolley(player)) {
            reject(player, request, "dead_eye_inactive_or_busy");
            return;
        }
        if (player.m_150109_().f_35977_ != request.selectedSlot()) {
            reject(player, request, "weapon_mismatch");
            return;
        }
        ItemStack main = player.m_21205_();
        if (!matchesKind(main, request.kind())) {
            reject(player, request, "weapon_mismatch");
            return;
        }

        List<ResolvedMarker> markers = validateMarkers(player, request.markers());
        int expectedShots = maximumShots(player, main, request.kind());
        if (expectedShots <= 0 || markers.isEmpty()) {
            reject(player, request, "weapon_not_ready_or_no_valid_markers");
            return;
        }
        // When there are more markers than allowed shots, the first ones in client order are kept.
        if (markers.size() > expectedShots) markers = new ArrayList<>(markers.subList(0, expectedShots));
        // Dead Eye is spent here, once validation passes, even if no shot ends up firing.
        data.setActive(false);
        DeadEyeNetwork.sendSync(player, data);

        int[] ids = markers.stream().mapToInt(marker -> marker.marker().markerId()).toArray();
        // Begin lists every chosen marker, but shots are reported only for markers that actually
        // fired. When fewer fired, End reports "completed_partial".
        DeadEyeNetwork.sendVolleyBegin(player, request.requestId(), ids);
        List<Integer> fired = switch (request.kind()) {
            case BOW -> fireBow(player, main, markers);
            case CROSSBOW -> fireCrossbow(player, main, markers);
            case TRIDENT -> fireTrident(player, main, markers);
        };
        for (int markerId : fired) {
            DeadEyeNetwork.sendVolleyShot(player, request.requestId(), markerId);
        }
        DeadEyeNetwork.sendVolleyEnd(player, request.requestId(),
                fired.size() == markers.size() ? "completed" : "completed_partial");
    }

    // Keeps at most 16 distinct markers whose points still validate on the server.
    private static List<ResolvedMarker> validateMarkers(ServerPlayer player, List<MarkerData> proposed) {
        List<ResolvedMarker> accepted = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (MarkerData marker : proposed) {
            // A marker id is recorded before its point is checked, so a duplicate of a rejected
            // marker is skipped too. Points are validated only until 16 markers are accepted.
            if (accepted.size() >= 16 || !ids.add(marker.markerId())) continue;
            Vec3 point = DeadEyeVolleyManager.validateMarkerPoint(player, marker);
            if (point != null) accepted.add(new ResolvedMarker(marker, point));
        }
        return accepted;
    }

    private static int maximumShots(ServerPlayer player, ItemStack stack, C2SExecuteProjectileVolley.Kind kind) {
        return switch (kind) {
            // The bow allows 16 shots, matching the marker cap. The trident allows 1.
            case BOW -> player.m_6117_() && player.m_21211_() == stack && player.m_21252_() >= 3 ? 16 : 0;
            case CROSSBOW -> CrossbowItem.m_40932_(stack) ? chargedProjectileCount(stack) : 0;
            case TRIDENT -> player.m_6117_() && player.m_21211_() == stack && player.m_21252_() >= 10
                    && EnchantmentHelper.m_44932_(stack) == 0 ? 1 : 0;
        };
    }

    private static List<Integer> fireBow(ServerPlayer player, ItemStack bow, List<ResolvedMarker> markers) {
        BowItem item = (BowItem) bow.m_41720_();
        // Captured once, so every arrow in the volley uses the same value.
        int remainingUseTicks = player.m_21212_();
        List<Integer> fired = new ArrayList<>();
        try {
            for (ResolvedMarker marker : markers) {
                // Each point is checked again right before its shot. A marker that no longer
                // validates is skipped and the volley goes on.
                Vec3 point = DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker());
                if (point == null) continue;
                boolean infinite = player.m_150110_().f_35937_
                        || EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow) > 0;
                // Without either infinity condition, the volley stops at the first marker where
                // this check fails.
                if (!infinite && player.m_6298_(bow).m_41619_()) break;
                fireAimed(player, point, () -> DeadEyeShotContext.executeAt(player, point, () -> {
                    item.m_5551_(bow, player.m_284548_(), player, remainingUseTicks);
                    return null;
                }));
                fired.add(marker.marker().markerId());
                if (bow.m_41619_()) break;
            }
        } finally {
            // Runs once after the loop, even if a shot throws.
            player.m_5810_();
        }
        return fired;
    }

    private static List<Integer> fireCrossbow(ServerPlayer player, ItemStack crossbow, List<ResolvedMarker> markers) {
        // Markers are filtered, then their points are computed a second time, so the targets line
        // up index for index with the revalidated markers.
        List<ResolvedMarker> revalidated = markers.stream()
                .filter(marker -> DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker()) != null)
                .toList();
        if (revalidated.isEmpty()) return List.of();
        List<Vec3> targets = revalidated.stream()
                .map(marker -> DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker()))
                .toList();
        // The player faces the first target. The shot context hands all targets out in order, one
        // per projectile spawned by the single shoot call.
        Vec3 aim = targets.get(0);
        fireAimed(player, aim, () -> DeadEyeShotContext.executeWithTargets(player, targets, () -> {
            float velocity = CrossbowItem.m_40871_(crossbow, Items.f_42688_) ? 1.6F : 3.15F;
            CrossbowItem.m_40887_(player.m_284548_(), player, InteractionHand.MAIN_HAND, crossbow, velocity, 0F);
            CrossbowItem.m_40884_(crossbow, false);
            return null;
        }));
        // Every revalidated marker id is reported, whatever number of projectiles were actually
        // spawned.
        return revalidated.stream().map(marker -> marker.marker().markerId()).toList();
    }

    private static List<Integer> fireTrident(ServerPlayer player, ItemStack trident, List<ResolvedMarker> markers) {
        // Only the first marker is used, since a trident allows at most one shot.
        ResolvedMarker marker = markers.get(0);
        Vec3 point = DeadEyeVolleyManager.validateMarkerPoint(player, marker.marker());
        if (point == null) {
            // The use is ended even when nothing is thrown.
            player.m_5810_();
            return List.of();
        }
        int remainingUseTicks = player.m_21212_();
        try {
            fireAimed(player, point, () -> DeadEyeShotContext.executeAt(player, point, () -> {
                ((TridentItem) trident.m_41720_()).m_5551_(trident, player.m_284548_(), player, remainingUseTicks);
                return null;
            }));
        } finally {
            player.m_5810_();
        }
        return List.of(marker.marker().markerId());
    }

    // Turns the player toward the point while the action runs, then restores the original rotation.
    private static void fireAimed(ServerPlayer player, Vec3 point, Runnable action) {
        float oldYaw = player.m_146908_();
        float oldPitch = player.m_146909_();
        Vec3 delta = point.m_82546_(player.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Yaw is measured from +Z. A target along +Z gives atan2(1,0) = 90°, minus 90 = 0. A
        // target along +X gives -90.
        player.m_146922_(Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90D)));
        // A target above gives negative pitch. For dy = 1 and horizontal = 1 the pitch is -45°.
        player.m_146926_(Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, horizontal))));
        try {
            action.run();
        } finally {
            player.m_146922_(oldYaw);
            player.m_146926_(oldPitch);
        }
    }

    private static int chargedProjectileCount(ItemStack crossbow) {
        if (crossbow.m_41783_() == null) return 0;
        ListTag projectiles = crossbow.m_41783_().m_128437_("ChargedProjectiles", 10);
        // Clamped to 0..3 projectiles.
        return Math.max(0, Math.min(3, projectiles.size()));
    }

    private static boolean matchesKind(ItemStack stack, C2SExecuteProjectileVolley.Kind kind) {
        return switch (kind) {
            case BOW -> stack.m_41720_() instanceof BowItem;
            case CROSSBOW -> stack.m_41720_() instanceof CrossbowItem;
            case TRIDENT -> stack.m_41720_() instanceof TridentItem;
        };
    }

    private static void reject(ServerPlayer player, C2SExecuteProjectileVolley request, String reason) {
        // For bow and trident, an in-progress use is stopped on every rejection. A crossbow is
        // left untouched.
        if (request.kind() != C2SExecuteProjectileVolley.Kind.CROSSBOW && player.m_6117_()) {
            player.m_5810_();
        }
        DeadEyeNetwork.sendVolleyEnd(player, request.requestId(), reason);
    }

    private record ResolvedMarker(MarkerData marker, Vec3 point) {
    }

    private static final class RequestGuard {
        private int lastRequestId;
        // Far in the past so the first request is never rate limited.
        private long lastRequestAt = Long.MIN_VALUE / 2L;
    }
}
