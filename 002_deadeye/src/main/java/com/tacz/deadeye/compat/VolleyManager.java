/*
 * Serves a client's volley request on the server. It rate-limits the request and then checks the
 * DeadEye state, the whitelist, the selected slot and the held weapon. It then revalidates the
 * markers, trims them to a weapon-dependent shot budget, and fires a bow, crossbow or trident at
 * them. Each shot runs inside aimAt, which temporarily turns the player toward the point, and
 * inside a ProjectileTargets execution, so spawned projectiles claim that marker. Lethal damage is
 * deferred around the whole firing step. The client receives begin, per-shot and end packets, and
 * every rejection sends an end packet carrying a reason.
 */
package com.tacz.deadeye.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.ProjectileVolleyPacket;
import com.tacz.deadeye.network.VolleyMarker;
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

public final class VolleyManager {
    /**
     * Minimum gap, in milliseconds, between accepted requests from one player.
     */
    private static final long minSubmitIntervalMs = 200L;
    private static final Map<UUID, RateState> rateStates = new HashMap<>();

    private VolleyManager() {}

    static void forget(UUID playerId) {
        rateStates.remove(playerId);
    }

    static void clearAll() {
        rateStates.clear();
    }

    public static void submit(ServerPlayer player, ProjectileVolleyPacket packet) {
        long now = System.currentTimeMillis();
        RateState state = rateStates.computeIfAbsent(player.m_20148_(), u -> new RateState());
        // Request ids must strictly increase, and requests must be at least 200 ms apart, so an id
        // sent 150 ms after the last accepted one is rejected. The state is updated as soon as
        // this check passes, so a request rejected by a later check still uses up its id and
        // resets the timer.
        if (packet.requestId() <= state.lastRequestId || now - state.lastSubmitMillis < minSubmitIntervalMs) {
            reject(player, packet, "rate_limited");
            return;
        }
        state.lastRequestId = packet.requestId();
        state.lastSubmitMillis = now;

        // Requires DeadEye to be active at tier 2 or higher, and no volley already running
        // according to DeadEyeUtil.hasVolley.
        DeadEyeData data = DeadEyeProvider.get(player).resolve().orElse(null);
        if (data == null || !data.isActive() || data.getTier().getNumber() < 2
                || !player.m_6084_() || player.m_5833_() || DeadEyeUtil.hasVolley(player)) {
            reject(player, packet, "dead_eye_inactive_or_busy");
            return;
        }
        WhitelistData whitelist = WhitelistData.get(player.m_20194_());
        // A player who is not whitelisted also has DeadEye switched off and synced; the request is
        // not simply refused.
        if (!whitelist.isAllowed(player)) {
            data.setActive(false);
            NetworkHandler.sendSync(player, data);
            reject(player, packet, "not_whitelisted");
            return;
        }
        // The slot the packet names and the held item's kind must both match, so a volley cannot
        // be fired from a weapon other than the one held.
        if (player.m_150109_().f_35977_ != packet.selectedSlot()) {
            reject(player, packet, "weapon_mismatch");
            return;
        }
        ItemStack stack = player.m_21205_();
        if (!matchesKind(stack, packet.kind())) {
            reject(player, packet, "weapon_mismatch");
            return;
        }
        List<MarkerTarget> targets = collectTargets(player, packet.markers());
        int maxShots = maxShotCount(player, stack, packet.kind());
        if (maxShots <= 0 || targets.isEmpty()) {
            reject(player, packet, "weapon_not_ready_or_no_valid_markers");
            return;
        }
        // Markers beyond the shot budget are cut from the end, so marker order decides which ones
        // fire.
        if (targets.size() > maxShots) {
            targets = new ArrayList<>(targets.subList(0, maxShots));
        }

        // The mode is switched off and synced before firing, so it is consumed even if fewer shots
        // than targets go out.
        data.setActive(false);
        NetworkHandler.sendSync(player, data);
        int[] markerIds = targets.stream().mapToInt(t -> t.marker.markerId()).toArray();
        NetworkHandler.sendVolleyBegin(player, packet.requestId(), markerIds);
        // completed stays false if firing throws, and that value is handed to
        // LethalDamageDeferral.finish.
        boolean completed = false;
        LethalDamageDeferral.begin(player);
        List<Integer> fired;
        try {
            fired = switch (packet.kind()) {
                case BOW -> fireBow(player, stack, targets);
                case CROSSBOW -> fireCrossbow(player, stack, targets);
                case TRIDENT -> fireTrident(player, stack, targets);
            };
            completed = true;
        } finally {
            LethalDamageDeferral.finish(player, completed);
        }
        // Shot packets are sent after firing, only for markers actually fired. "completed_partial"
        // is sent when fewer fired than were selected, for example when a bow runs out of
        // ammunition after 3 of 5 targets.
        fired.forEach(id -> NetworkHandler.sendVolleyShot(player, packet.requestId(), id));
        NetworkHandler.sendVolleyEnd(player, packet.requestId(),
                fired.size() == targets.size() ? "completed" : "completed_partial");
    }

    /**
     * Skips duplicate marker ids and anything past DeadEyeConstants.MAX_MARKERS, and drops markers
     * whose point fails validation. An entity marker is looked up by its entity id; if it is not
     * found, the UUID stays null and the shot is aimed only at the point.
     */
    private static List<MarkerTarget> collectTargets(ServerPlayer player, List<VolleyMarker> markers) {
        List<MarkerTarget> targets = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (VolleyMarker marker : markers) {
            if (targets.size() >= DeadEyeConstants.MAX_MARKERS || !seen.add(marker.markerId())) continue;
            Vec3 point = DeadEyeUtil.validateMarkerPoint(player, marker);
            if (point == null) continue;
            UUID entityUuid = null;
            if (marker.type() == VolleyMarker.MarkerType.ENTITY) {
                Entity entity = player.m_284548_().m_6815_(marker.entityId());
                entityUuid = entity == null ? null : entity.m_20148_();
            }
            targets.add(new MarkerTarget(marker, point, entityUuid));
        }
        return targets;
    }

    /**
     * A return of 0 means the weapon is not ready, and submit turns that into a rejection. For a
     * bow, the stack must be the one from m_21211_ and m_21252_ must be at least 3, which allows
     * up to 16 shots. For a trident, m_21252_ must be at least 10 and EnchantmentHelper.m_44932_
     * must return 0, which allows 1 shot. A crossbow allows one shot per charged entry.
     */
    private static int maxShotCount(ServerPlayer player, ItemStack stack,
                                    ProjectileVolleyPacket.ProjectileKind kind) {
        return switch (kind) {
            case BOW -> player.m_6117_() && player.m_21211_() == stack && player.m_21252_() >= 3
                    ? 16 : 0;
            case CROSSBOW -> CrossbowItem.m_40932_(stack) ? chargedCount(stack) : 0;
            case TRIDENT -> player.m_6117_() && player.m_21211_() == stack && player.m_21252_() >= 10
                    && EnchantmentHelper.m_44932_(stack) == 0 ? 1 : 0;
        };
    }

    /**
     * Calls m_5551_ once per target with the use ticks captured before the loop, and revalidates
     * each point just before its shot.
     */
    private static List<Integer> fireBow(ServerPlayer player, ItemStack stack, List<MarkerTarget> targets) {
        BowItem bow = (BowItem) stack.m_41720_();
        int ticksUsed = player.m_21212_();
        List<Integer> fired = new ArrayList<>();
        try {
            for (int index = 0; index < targets.size(); index++) {
                MarkerTarget target = targets.get(index);
                Vec3 point = DeadEyeUtil.validateMarkerPoint(player, target.marker);
                if (point == null) continue;
                boolean infinite = player.m_150110_().f_35937_
                        || EnchantmentHelper.m_44843_(Enchantments.f_44952_, stack) > 0;
                // Unless the infinite check holds, the loop stops once m_6298_ returns an empty
                // stack, leaving the later targets unfired.
                if (!infinite && player.m_6298_(stack).m_41619_()) break;
                // Only the last target is a finishing shot; earlier ones let lethalHoldShooter
                // report this player.
                boolean finishingShot = index >= targets.size() - 1;
                aimAt(player, point, () -> ProjectileTargets.executeAtProjectileTarget(player,
                        toProjectileTarget(target, point, finishingShot), () -> {
                            bow.m_5551_(stack, player.m_284548_(), player, ticksUsed);
                            return null;
                        }));
                fired.add(target.marker.markerId());
                // Also stops if the weapon stack itself has become empty.
                if (stack.m_41619_()) break;
            }
        } finally {
            // Runs in the finally block, so it happens even if a shot throws.
            player.m_5810_();
        }
        return fired;
    }

    private static List<Integer> fireCrossbow(ServerPlayer player, ItemStack stack,
                                              List<MarkerTarget> targets) {
        // The valid targets and their points are kept in parallel lists, so index i of each refers
        // to the same marker.
        List<MarkerTarget> valid = new ArrayList<>();
        List<Vec3> points = new ArrayList<>();
        List<ProjectileTargets.ProjectileTarget> projectileTargets = new ArrayList<>();
        for (MarkerTarget target : targets) {
            Vec3 point = DeadEyeUtil.validateMarkerPoint(player, target.marker);
            if (point != null) {
                valid.add(target);
                points.add(point);
            }
        }
        if (valid.isEmpty()) return List.of();
        for (int index = 0; index < valid.size(); index++) {
            projectileTargets.add(toProjectileTarget(valid.get(index), points.get(index),
                    index >= valid.size() - 1));
        }
        // A single crossbow discharge spawns all charged projectiles. Each one claims the next
        // execution target in order, while the player stays turned toward the first target's
        // point.
        aimAt(player, projectileTargets.get(0).point(), () -> ProjectileTargets.executeWithProjectileTargets(player,
                projectileTargets, () -> {
                    float velocity = CrossbowItem.m_40871_(stack, Items.f_42688_) ? 1.6F : 3.15F;
                    CrossbowItem.m_40887_(player.m_284548_(), player, InteractionHand.MAIN_HAND,
                            stack, velocity, 0.0F);
                    CrossbowItem.m_40884_(stack, false);
                    return null;
                }));
        // Every valid marker is reported as fired, since one call fires them all.
        return valid.stream().map(target -> target.marker.markerId()).toList();
    }

    private static List<Integer> fireTrident(ServerPlayer player, ItemStack stack,
                                             List<MarkerTarget> targets) {
        // Only the first target is used, matching the one-shot budget.
        MarkerTarget target = targets.get(0);
        Vec3 point = DeadEyeUtil.validateMarkerPoint(player, target.marker);
        // m_5810_ is still called on this early return, as on the firing path.
        if (point == null) {
            player.m_5810_();
            return List.of();
        }
        int ticksUsed = player.m_21212_();
        try {
            aimAt(player, point, () -> ProjectileTargets.executeAtProjectileTarget(player,
                    toProjectileTarget(target, point, true), () -> {
                        ((TridentItem) stack.m_41720_()).m_5551_(stack, player.m_284548_(),
                                player, ticksUsed);
                        return null;
                    }));
        } finally {
            player.m_5810_();
        }
        return List.of(target.marker.markerId());
    }

    /**
     * Sets yaw and pitch toward the point as seen from m_146892_, runs the shot, then restores the
     * old angles even if the shot throws. Yaw is atan2(dz, dx) in degrees minus 90, and pitch is
     * the negated atan2(dy, horizontal). A point along +z at the same height gives yaw 0 and pitch
     * 0; one along +x gives yaw -90.
     */
    private static void aimAt(ServerPlayer player, Vec3 point, Runnable shot) {
        float oldYaw = player.m_146908_();
        float oldPitch = player.m_146909_();
        Vec3 delta = point.m_82546_(player.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        player.m_146922_(Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0)));
        player.m_146926_(Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, horizontal))));
        try {
            shot.run();
        } finally {
            player.m_146922_(oldYaw);
            player.m_146926_(oldPitch);
        }
    }

    /**
     * Counts the entries of the "ChargedProjectiles" list read with type 10, clamped to 0..3. A
     * stack without a tag counts as 0.
     */
    private static int chargedCount(ItemStack stack) {
        if (stack.m_41783_() == null) return 0;
        return Math.max(0, Math.min(3, stack.m_41783_().m_128437_("ChargedProjectiles", 10).size()));
    }

    private static boolean matchesKind(ItemStack stack, ProjectileVolleyPacket.ProjectileKind kind) {
        return switch (kind) {
            case BOW -> stack.m_41720_() instanceof BowItem;
            case CROSSBOW -> stack.m_41720_() instanceof CrossbowItem;
            case TRIDENT -> stack.m_41720_() instanceof TridentItem;
        };
    }

    private static void reject(ServerPlayer player, ProjectileVolleyPacket packet, String reason) {
        // Crossbow rejections skip m_5810_; for the other kinds it is called only when m_6117_ is
        // true.
        if (packet.kind() != ProjectileVolleyPacket.ProjectileKind.CROSSBOW && player.m_6117_()) {
            player.m_5810_();
        }
        NetworkHandler.sendVolleyEnd(player, packet.requestId(), reason);
    }

    private static ProjectileTargets.ProjectileTarget toProjectileTarget(MarkerTarget target, Vec3 point,
                                                                        boolean finishingShot) {
        return new ProjectileTargets.ProjectileTarget(point, target.marker, target.entityUuid, finishingShot);
    }

    private static final class RateState {
        /**
         * Starts at 0, so the first accepted request id must be at least 1.
         */
        private int lastRequestId;
        /**
         * Starts far in the past so the first request passes the interval check. Halving keeps now
         * minus this value from overflowing.
         */
        private long lastSubmitMillis = Long.MIN_VALUE / 2;
    }

    /**
     * entityUuid is null when the marker is not an entity or its entity was not found.
     */
    private record MarkerTarget(VolleyMarker marker, Vec3 point, UUID entityUuid) {
    }
}
