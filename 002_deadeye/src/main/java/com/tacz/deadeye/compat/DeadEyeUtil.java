/*
 * Server-side Dead Eye helpers. handleToggle decides whether a toggle request may switch the mode
 * on, prepares ammunition only when the mode goes from off to on, cancels volleys when it is
 * switched off, and then syncs the player's data. cancel and hasVolley reach the TaCZ integration
 * and the gun and vehicle volley managers together, and cancel also clears the lethal damage
 * deferral, so every volley source is handled as one. validateMarkerPoint and resolveMarkerPoint
 * turn client markers into world points only after target, hit-box and line-of-sight checks, and
 * return null to reject a marker.
 */
package com.tacz.deadeye.compat;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.GunVolleyPacket;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.VolleyMarker;

public final class DeadEyeUtil {
    /**
     * Tolerance added to every side of the target's box, so a marker point that lands on a face
     * after rounding still counts as inside. For a box ending at x = 1.0, x = 1.00005 is accepted
     * and x = 1.001 is not.
     */
    private static final double EPSILON = 0.0001D;

    private DeadEyeUtil() {
    }

    public static void handleToggle(ServerPlayer player, boolean requested) {
        DeadEyeProvider.get(player).ifPresent(data -> {
            // Only switching on is gated by the whitelist. A refused player is forced inactive,
            // their volleys are cancelled and the client is synced before returning.
            if (requested && !WhitelistData.get(player.m_20194_()).isAllowed(player)) {
                data.setActive(false);
                cancel(player, "not_whitelisted");
                player.m_5661_(Component.m_237113_("Dead Eye: not whitelisted"), true);
                NetworkHandler.sendSync(player, data);
                return;
            }
            ItemStack stack = player.m_21205_();
            boolean combatVehicle = OptionalIntegrations.hasSuperbVehicleWeapon(player);
            // Every condition must hold: the player requested it, two player-state checks pass, a
            // resource is available (infinite mode, or meter or core above zero), a supported
            // weapon or combat vehicle is in use, and no volley is already running.
            boolean active = requested && player.m_6084_() && !player.m_5833_()
                    && (data.isDeadEyeInfinite() || data.getMeter() > 0.0F || data.getCore() > 0.0F)
                    && (combatVehicle || isSupportedWeapon(stack))
                    && !hasVolley(player);
            // True only on the inactive-to-active edge, so a repeated on request while already
            // active does not prepare ammunition again.
            boolean activating = active && !data.isActive();
            data.setActive(active);
            if (activating) {
                // Preparation is chosen in this order: combat vehicle, TaCZ gun, Superb gun, then
                // a vanilla bow, crossbow or trident through hasAmmo.
                boolean activated = combatVehicle
                        ? OptionalIntegrations.prepareSuperbVehicleActivation(player)
                        : OptionalIntegrations.isTaCZGun(stack)
                                ? OptionalIntegrations.prepareTaCZActivation(player, stack)
                                : OptionalIntegrations.isSuperbGun(stack)
                                        ? OptionalIntegrations.refillSuperbWeapon(player, stack)
                                        : hasAmmo(player, stack);
                if (activated) {
                    // Dead Eye and Eagle Eye exclude each other, so a successful activation ends
                    // Eagle Eye and starts its cooldown.
                    EagleEyeController.forceDeactivate(player, data, true);
                } else {
                    data.setActive(false);
                    player.m_5661_(Component.m_237113_("Dead Eye: insufficient ammunition"), true);
                }
            }
            // Volleys are cancelled only on an explicit off request. A request that fails its
            // conditions just leaves the mode inactive.
            if (!requested) {
                cancel(player, "deactivated");
            }
            NetworkHandler.sendSync(player, data);
        });
    }

    public static void submit(ServerPlayer player, GunVolleyPacket packet) {
        if (!OptionalIntegrations.submitTaCZ(player, packet)) {
            NetworkHandler.sendVolleyEnd(player, packet.requestId(), "tacz_unavailable");
        }
    }

    public static void cancel(ServerPlayer player, String reason) {
        OptionalIntegrations.cancelTaCZ(player, reason);
        GunVolleyManager.cancel(player, reason);
        VehicleVolleyManager.cancel(player, reason);
        LethalDamageDeferral.cancel(player.m_20148_());
    }

    public static boolean hasVolley(LivingEntity shooter) {
        return OptionalIntegrations.hasTaCZVolley(shooter)
                || GunVolleyManager.hasVolley(shooter)
                || VehicleVolleyManager.hasVolley(shooter);
    }

    public static boolean isSupportedWeapon(ItemStack stack) {
        return stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem
                || stack.m_41720_() instanceof TridentItem
                || OptionalIntegrations.isTaCZGun(stack) || OptionalIntegrations.isSuperbGun(stack);
    }

    public static boolean isUsingSupportedWeapon(LivingEntity entity) {
        return OptionalIntegrations.hasSuperbVehicleWeapon(entity) || isSupportedWeapon(entity.m_21205_());
    }

    @Nullable
    public static Vec3 validateMarkerPoint(ServerPlayer player, VolleyMarker marker) {
        // Block markers are validated entirely by the TaCZ integration. Every other marker is
        // looked up as a living entity by its numeric id.
        if (marker.type() == VolleyMarker.MarkerType.TARGET_BLOCK) {
            return OptionalIntegrations.validateTaCZTargetBlock(player, marker);
        }
        if (!(player.m_284548_().m_6815_(marker.entityId()) instanceof LivingEntity target) || !isValidTarget(player, target)) {
            return null;
        }
        AABB box = target.m_20191_();
        // A box with zero size on any axis is rejected before any point is placed in it.
        if (box.m_82362_() <= 0.0D || box.m_82376_() <= 0.0D || box.m_82385_() <= 0.0D) {
            return null;
        }
        Vec3 point = marker.pointIn(box);
        if (!isFinite(point) || !box.m_82400_(EPSILON).m_82390_(point)) {
            return null;
        }
        return hasClearLineOfSight(player, point) ? point : null;
    }

    @Nullable
    static Vec3 resolveMarkerPoint(ServerPlayer player, ProjectileTargets.ProjectileTarget assignment) {
        VolleyMarker marker = assignment.marker();
        if (marker == null) {
            // An assignment without a marker returns its stored point without further checks.
            return assignment.point();
        }
        if (marker.type() == VolleyMarker.MarkerType.ENTITY) {
            // The UUID comparison makes sure the numeric id still belongs to the entity the
            // assignment was made for. An id now held by a different entity resolves to null.
            if (!(player.m_284548_().m_6815_(marker.entityId()) instanceof LivingEntity target)
                    || assignment.entityUuid() == null
                    || !assignment.entityUuid().equals(target.m_20148_())) {
                return null;
            }
        }
        return validateMarkerPoint(player, marker);
    }

    private static boolean hasAmmo(ServerPlayer player, ItemStack stack) {
        // Tridents need no ammunition, and a crossbow that passes the static CrossbowItem stack
        // check is ready as it is. A bow or other crossbow needs the player's ability flag or a
        // non-empty projectile stack, and any other item gives false.
        if (stack.m_41720_() instanceof TridentItem) {
            return true;
        }
        if (stack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(stack)) {
            return true;
        }
        return (stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem)
                && (player.m_150110_().f_35937_ || !player.m_6298_(stack).m_41619_());
    }

    private static boolean isValidTarget(ServerPlayer player, LivingEntity target) {
        if (target == player || target.m_9236_() != player.m_284548_() || !target.m_6084_()
                || target.m_213877_() || target.m_5833_() || !target.m_6097_()) {
            return false;
        }
        // Allies are refused in either direction, and another player is a target only when the
        // shooter's player-versus-player check allows it.
        if (player.m_7307_(target) || target.m_7307_(player)) {
            return false;
        }
        return !(target instanceof Player enemyPlayer) || player.m_7099_(enemyPlayer);
    }

    private static boolean hasClearLineOfSight(ServerPlayer player, Vec3 point) {
        Vec3 eye = player.m_146892_();
        // Both sides are squared, so no square root is taken.
        if (eye.m_82557_(point) > DeadEyeConstants.MAX_TARGET_DISTANCE * DeadEyeConstants.MAX_TARGET_DISTANCE) {
            return false;
        }
        // The ray tests only block colliders and ignores fluids. Any block between the eye and the
        // point fails the check, while entities along the ray do not.
        return player.m_284548_().m_45547_(new ClipContext(
                eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                .m_6662_() == HitResult.Type.MISS;
    }

    private static boolean isFinite(Vec3 point) {
        // NaN or infinite coordinates are refused before the box containment test.
        return Double.isFinite(point.f_82479_) && Double.isFinite(point.f_82480_) && Double.isFinite(point.f_82481_);
    }
}
