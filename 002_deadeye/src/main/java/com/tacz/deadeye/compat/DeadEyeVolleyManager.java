/*
 * Runs Dead Eye volleys on the server: it checks a client's volley request against player state,
 * the whitelist, the Dead Eye tier, the held gun and the marker targets, then fires one shot per
 * marker over later server ticks. Three static maps keyed by player UUID hold the shared state:
 * per-player rate-limit bookkeeping, running volley sessions and pending quick-draw timers. The
 * logout and server-stop handlers clear these maps. Turning Dead Eye on can refill the held gun's
 * magazine first. Each tick a session is checked again, waits out the gun's shot interval,
 * resolves the next marker point again, aims at it and shoots through ProjectileTargets, while
 * ordinary shots from that player are cancelled.
 */
package com.tacz.deadeye.compat;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ShootResult;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.FeedType;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.util.AttachmentDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.GunVolleyPacket;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.VolleyMarker;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Holds only static state and methods. The Forge event handlers below are static, so the class is
 * meant to be registered as a class on the event bus, not as an instance.
 */
public final class DeadEyeVolleyManager {
    /**
     * Minimum gap between accepted volley submissions from one player. A request that arrives
     * sooner is rejected as rate_limited but still uses up its request ID.
     */
    private static final long REQUEST_COOLDOWN_MS = 200L;
    /**
     * A toggle that arrives within 40 ms of the last handled toggle only resends the current Dead
     * Eye data and changes nothing.
     */
    private static final long TOGGLE_COOLDOWN_MS = 40L;
    /**
     * tickVolley ends any session that has been running for more than 60 seconds, with the reason
     * "timeout".
     */
    private static final long VOLLEY_TIMEOUT_MS = 60_000L;

    /**
     * Boxes are grown by this amount before containment tests, so a point lying exactly on a face,
     * or off by rounding, still counts as inside.
     */
    private static final double POSITION_EPSILON = 0.0001D;
    /** Maximum squared distance between the clipped block hit and the marker point. */
    private static final double CORE_RADIUS_SQ = 0.35D * 0.35D;

    /**
     * Holds at most one session per player. Having a key here is what hasVolley reports, and that
     * blocks Dead Eye activation, new submissions and ordinary gun shots for that player.
     */
    private static final Map<UUID, VolleySession> activeVolleys = new HashMap<>();
    /**
     * Entries are created lazily by the first toggle or submit and removed on logout or server
     * stop.
     */
    private static final Map<UUID, PlayerState> playerStates = new HashMap<>();
    /**
     * Quick-draw entries wait here until their ready tick and are dropped on expiry, on a mismatch
     * or on logout.
     */
    private static final Map<UUID, QuickDraw> pendingQuickDraws = new HashMap<>();

    private DeadEyeVolleyManager() {
    }

    /**
     * Applies a client's request to turn Dead Eye on or off. Turning it on needs the whitelist, a
     * usable player state, meter or core or infinite mode, a supported weapon and no running
     * volley. Only a change from inactive to active triggers the ammo check. Every path except the
     * whitelist denial ends by syncing the capability data back to the client.
     */
    public static void handleToggle(ServerPlayer player, boolean active) {
        long now = System.currentTimeMillis();
        PlayerState state = playerStates.computeIfAbsent(player.m_20148_(), ignored -> new PlayerState());
        // Example: toggles at 1000 ms and 1030 ms are 30 ms apart, which is below 40, so the
        // second one only resyncs. The initial lastToggleTime of Long.MIN_VALUE / 2 lets the first
        // toggle pass without the subtraction overflowing.
        if (now - state.lastToggleTime < TOGGLE_COOLDOWN_MS) {
            DeadEyeProvider.get(player).ifPresent(data -> NetworkHandler.sendSync(player, data));
            return;
        }
        state.lastToggleTime = now;

        DeadEyeProvider.get(player).ifPresent(data -> {
            // The whitelist is only checked when turning on, so a player who is not allowed can
            // still turn Dead Eye off. Any running volley is cancelled as well.
            if (active && !WhitelistData.get(player.m_20194_()).isAllowed(player)) {
                data.setActive(false);
                cancel(player, "not_whitelisted");
                player.m_5661_(Component.m_237113_("Dead Eye: not whitelisted"), true);
                NetworkHandler.sendSync(player, data);
                return;
            }
            ItemStack weapon = player.m_21205_();
            IGun gun = IGun.getIGunOrNull(weapon);
            // Each condition must hold at the same time. If any one fails, the data is set
            // inactive even though the client asked for active.
            boolean allowed = active
                    && player.m_6084_()
                    && !player.m_5833_()
                    && (data.isDeadEyeInfinite() || data.getMeter() > 0.0f || data.getCore() > 0.0f)
                    && isSupportedWeapon(weapon)
                    && !hasVolley(player);
            // True only when the data goes from inactive to allowed. Repeated activation requests
            // while already active do not reload or check ammo again.
            boolean shouldReload = allowed && !data.isActive();
            data.setActive(allowed);
            if (shouldReload) {
                // TaCZ guns go through hasUsableAmmo, which can load the magazine from the
                // inventory. Bows, crossbows and tridents are only inspected, and nothing is
                // consumed.
                boolean hasUsableAmmo = gun != null ? hasUsableAmmo(player, weapon, gun) : hasProjectileAmmo(player, weapon);
                if (!hasUsableAmmo) {
                    data.setActive(false);
                    player.m_5661_(Component.m_237113_("Dead Eye: insufficient ammunition"), true);
                } else {
                    EagleEyeController.forceDeactivate(player, data, true);
                }
            }
            // A deactivate request ends any running volley with the reason "deactivated". When no
            // volley exists, cancel still clears the lethal-damage deferral but sends no end
            // packet.
            if (!active) {
                cancel(player, "deactivated");
            }
            NetworkHandler.sendSync(player, data);
        });
    }

    /**
     * Returns false for any stack that is not a TaCZ gun, even a supported bow or trident. For a
     * gun, the check can refill its magazine as a side effect.
     */
    public static boolean prepareActivation(ServerPlayer player, ItemStack weapon) {
        IGun gun = IGun.getIGunOrNull(weapon);
        return gun != null && hasUsableAmmo(player, weapon, gun);
    }

    /**
     * Starts drawing the given stack and records a quick draw that becomes ready one tick later
     * and expires five ticks after that. put replaces any earlier pending draw for this player.
     */
    public static void beginQuickDrawFastDraw(ServerPlayer player, ItemStack weapon) {
        IGunOperator.fromLivingEntity(player).draw(() -> weapon);
        pendingQuickDraws.put(player.m_20148_(), new QuickDraw(
                player.m_150109_().f_35977_,
                weapon,
                player.f_19797_ + 1,
                player.f_19797_ + 6));
    }

    /**
     * Decides whether the gun can fire and, for AbstractGunItem magazines, tops them up at once.
     * Guns that use inventory ammo are only checked: a closed-bolt gun with a chambered round, or
     * ammo in the inventory, is enough. Example: capacity 30, count 10, closed bolt, empty
     * chamber, normal feed with ammo checks: 20 rounds are requested, 20 are extracted so the
     * count becomes 30, then one round moves to the chamber, leaving 29 plus chamber. The result
     * is true.
     */
    private static boolean hasUsableAmmo(ServerPlayer player, ItemStack weapon, IGun gun) {
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(weapon)).orElse(null);
        if (index == null) {
            return false;
        }
        var gunData = index.getGunData();
        boolean checkAmmo = IGunOperator.fromLivingEntity(player).needCheckAmmo();
        if (gun.useInventoryAmmo(weapon)) {
            return (gunData.getBolt() != Bolt.OPEN_BOLT && gun.hasBulletInBarrel(weapon))
                    || gun.hasInventoryAmmo(player, weapon, checkAmmo);
        }
        // Gun implementations that are not AbstractGunItem cannot have ammo extracted here, so
        // only their current magazine and barrel are consulted.
        if (!(weapon.m_41720_() instanceof AbstractGunItem gunItem)) {
            return gun.getCurrentAmmoCount(weapon) > 0 || gun.hasBulletInBarrel(weapon);
        }
        // A capacity of zero or less is raised to 1. The stored count is clamped into 0..capacity
        // so missingAmmo can never be negative.
        int ammoCapacity = Math.max(1, AttachmentDataUtils.getAmmoCountWithAttachment(weapon, gunData));
        int ammoCount = Mth.m_14045_(gun.getCurrentAmmoCount(weapon), 0, ammoCapacity);
        boolean closedBolt = gunData.getBolt() != Bolt.OPEN_BOLT;
        boolean chamber = closedBolt && gun.hasBulletInBarrel(weapon);
        int missingAmmo = Math.max(0, ammoCapacity - ammoCount);
        int loaded;
        if (missingAmmo <= 0) {
            loaded = 0;
        } else if (!checkAmmo || gunData.getReloadData().isInfinite()) {
            loaded = missingAmmo;
        } else if (gunData.getReloadData().getType() == FeedType.FUEL) {
            // For FUEL feeds, extracting a single unit refills the whole missing amount. If
            // nothing is extracted, nothing is loaded.
            loaded = extractAmmo(player, gunItem, weapon, 1) > 0 ? missingAmmo : 0;
        } else {
            loaded = extractAmmo(player, gunItem, weapon, missingAmmo);
        }
        ammoCount = Math.min(ammoCapacity, ammoCount + loaded);
        // A closed-bolt gun with an empty chamber takes one round from the magazine into the
        // chamber. An open-bolt gun never keeps a chambered round.
        if (closedBolt && !chamber && ammoCount > 0) {
            ammoCount--;
            chamber = true;
        }
        gun.setCurrentAmmoCount(weapon, ammoCount);
        gun.setBulletInBarrel(weapon, chamber);
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        return ammoCount > 0 || chamber;
    }

    /**
     * Returns how many rounds were actually removed, which can be fewer than maxAmount. A request
     * of zero or less returns 0 before touching the inventory, and a player without an
     * item-handler capability also yields 0.
     */
    private static int extractAmmo(ServerPlayer player, AbstractGunItem gunItem, ItemStack weapon, int maxAmount) {
        if (maxAmount <= 0) {
            return 0;
        }
        if (gunItem.useDummyAmmo(weapon)) {
            return gunItem.findAndExtractDummyAmmo(weapon, maxAmount);
        }
        return player.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .map(inventory -> gunItem.findAndExtractInventoryAmmo(inventory, weapon, maxAmount))
                .orElse(0);
    }

    /**
     * Tridents always count. A crossbow accepted by the static CrossbowItem check counts at once.
     * Otherwise a bow or crossbow needs either the player's ability flag to be set or a non-empty
     * stack returned for the weapon. Nothing is consumed.
     */
    private static boolean hasProjectileAmmo(ServerPlayer player, ItemStack weapon) {
        if (weapon.m_41720_() instanceof TridentItem) {
            return true;
        }
        if (weapon.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(weapon)) {
            return true;
        }
        return (weapon.m_41720_() instanceof BowItem || weapon.m_41720_() instanceof CrossbowItem)
                && (player.m_150110_().f_35937_ || !player.m_6298_(weapon).m_41619_());
    }

    /**
     * Validates a volley request in a fixed order and, if it passes, starts a session. Each
     * rejection only sends a volley-end packet with a normalized reason and creates no session. On
     * success, Dead Eye is switched off and synced, the lethal-damage deferral begins, the session
     * is stored, and the accepted marker IDs are sent back in their firing order.
     */
    public static void submit(ServerPlayer player, GunVolleyPacket packet) {
        long now = System.currentTimeMillis();
        PlayerState state = playerStates.computeIfAbsent(player.m_20148_(), ignored -> new PlayerState());
        // Request IDs must strictly increase per player. Example: after ID 5, a packet with ID 5
        // or 4 is stale. The initial value of 0 means the first ID must be at least 1.
        if (packet.requestId() <= state.lastRequestId) {
            rejectRequest(player, packet.requestId(), "stale_request");
            return;
        }
        // A rate-limited request still advances lastRequestId but not lastSubmitTime. Example:
        // accepted at 1000 ms, rejected at 1150 ms, then a new ID at 1210 ms passes, because the
        // cooldown counts from 1000.
        if (now - state.lastSubmitTime < REQUEST_COOLDOWN_MS) {
            state.lastRequestId = packet.requestId();
            rejectRequest(player, packet.requestId(), "rate_limited");
            return;
        }
        // Both values are recorded before the remaining checks, so a request rejected further down
        // still uses up its ID and starts the cooldown.
        state.lastRequestId = packet.requestId();
        state.lastSubmitTime = now;

        if (hasVolley(player)) {
            rejectRequest(player, packet.requestId(), "volley_in_progress");
            return;
        }

        DeadEyeData data = DeadEyeProvider.get(player).resolve().orElse(null);
        if (data == null) {
            rejectRequest(player, packet.requestId(), "capability_unavailable");
            return;
        }
        if (!player.m_6084_() || player.m_5833_() || !data.isActive()) {
            rejectRequest(player, packet.requestId(), "dead_eye_inactive");
            return;
        }
        if (!WhitelistData.get(player.m_20194_()).isAllowed(player)) {
            data.setActive(false);
            NetworkHandler.sendSync(player, data);
            rejectRequest(player, packet.requestId(), "not_whitelisted");
            return;
        }
        // Only tier numbers 2 and above may fire volleys.
        if (data.getTier().getNumber() < 2) {
            rejectRequest(player, packet.requestId(), "tier_locked");
            return;
        }

        GunSnapshot gun = resolveSelectedGun(player, packet.selectedSlot(), packet.gunId());
        if (gun == null) {
            rejectRequest(player, packet.requestId(), "weapon_mismatch");
            return;
        }
        // Weapons with charge data for the current fire mode are refused, because the volley fires
        // through single shoot calls.
        if (gun.gunData.getChargeData(gun.fireMode) != null) {
            rejectRequest(player, packet.requestId(), "charged_weapon_unsupported");
            return;
        }

        // Markers are kept in the client's order after dropping duplicates, markers that cannot be
        // resolved and markers over the cap.
        List<ResolvedMarker> markers = resolveMarkers(player, packet.markers());
        if (markers.isEmpty()) {
            rejectRequest(player, packet.requestId(), "no_valid_markers");
            return;
        }

        // Dead Eye goes inactive as soon as the volley starts. hasVolley then blocks reactivation
        // until the session ends.
        data.setActive(false);
        NetworkHandler.sendSync(player, data);

        VolleySession session = new VolleySession(
                player.m_20148_(),
                player.m_284548_().m_46472_(),
                packet.requestId(),
                gun,
                markers,
                now);
        // The deferral started here is closed by endVolley through finish, or by cancel, logout or
        // a vanished player through cancel.
        LethalDamageDeferral.begin(player);
        activeVolleys.put(player.m_20148_(), session);
        int[] ids = markers.stream().mapToInt(marker -> marker.data.markerId()).toArray();
        NetworkHandler.sendVolleyBegin(player, packet.requestId(), ids);
    }

    /**
     * Unlike endVolley, this removes whatever session exists and calls LethalDamageDeferral.cancel
     * rather than finish. The end packet is sent only if a session was actually removed.
     */
    public static void cancel(ServerPlayer player, String reason) {
        VolleySession removed = activeVolleys.remove(player.m_20148_());
        LethalDamageDeferral.cancel(player.m_20148_());
        if (removed != null) {
            NetworkHandler.sendVolleyEnd(player, removed.requestId, normalizeReason(reason));
        }
    }

    public static boolean hasVolley(ServerPlayer player) {
        return activeVolleys.containsKey(player.m_20148_());
    }

    public static boolean hasVolley(LivingEntity entity) {
        return activeVolleys.containsKey(entity.m_20148_());
    }

    /**
     * Runs at the highest priority so that, on the server, a player with a running volley cannot
     * fire ordinary shots. Shots issued inside ProjectileTargets.executeAtProjectileTarget are let
     * through because isExecuting is true during them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockConcurrentTaCZTrigger(GunShootEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER
                || !(event.getShooter() instanceof ServerPlayer player)
                || !hasVolley(player)
                || ProjectileTargets.isExecuting(player)) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Ticks pending quick draws and then every running volley once per server tick, in the END
     * phase only. If no server is available, all volley, quick-draw and deferral state is dropped.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            activeVolleys.clear();
            pendingQuickDraws.clear();
            LethalDamageDeferral.clear();
            return;
        }
        tickQuickDraws(server);
        if (activeVolleys.isEmpty()) {
            return;
        }
        // The loop iterates over a copy because tickVolley and endVolley remove entries during it.
        for (VolleySession session : List.copyOf(activeVolleys.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(session.playerId);
            if (player == null) {
                // The two-argument remove deletes only this exact session, so a newer session for
                // the same UUID is left alone.
                activeVolleys.remove(session.playerId, session);
                LethalDamageDeferral.cancel(session.playerId);
                continue;
            }
            tickVolley(player, session);
        }
    }

    /**
     * Drops every per-player entry and the ProjectileTargets state, so a player who reconnects
     * starts with request ID tracking reset.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        activeVolleys.remove(playerId);
        playerStates.remove(playerId);
        pendingQuickDraws.remove(playerId);
        LethalDamageDeferral.cancel(playerId);
        ProjectileTargets.clear(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        activeVolleys.clear();
        playerStates.clear();
        pendingQuickDraws.clear();
        LethalDamageDeferral.clear();
        ProjectileTargets.clearAll();
    }

    /**
     * For each pending quick draw, the entry is discarded if the player is gone or fails the
     * player check, changed hotbar slot, holds a different stack instance, or is past expiry.
     * Before the ready tick it just waits. After that, the gun is drawn again if needed and
     * drawTimestamp is backdated by the full draw time plus 5 ms, so the draw counts as finished.
     * Example: a drawTime of 0.75 gives 750 ms, so the timestamp becomes now minus 755. The entry
     * is kept and reapplied each tick until it expires.
     */
    private static void tickQuickDraws(MinecraftServer server) {
        if (pendingQuickDraws.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, QuickDraw> entry : List.copyOf(pendingQuickDraws.entrySet())) {
            UUID playerId = entry.getKey();
            QuickDraw pending = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null
                    || !player.m_6084_()
                    || player.m_150109_().f_35977_ != pending.hotbarSlot
                    || player.m_21205_() != pending.stackReference
                    || player.f_19797_ > pending.expiresAtTick) {
                pendingQuickDraws.remove(playerId, pending);
                continue;
            }
            if (player.f_19797_ < pending.readyAtTick) {
                continue;
            }
            IGun gun = IGun.getIGunOrNull(pending.stackReference);
            CommonGunIndex index = gun == null ? null : TimelessAPI.getCommonGunIndex(gun.getGunId(pending.stackReference)).orElse(null);
            if (index == null) {
                pendingQuickDraws.remove(playerId, pending);
                continue;
            }
            IGunOperator operator = IGunOperator.fromLivingEntity(player);
            if (operator.getDataHolder().currentGunItem == null
                    || operator.getDataHolder().currentGunItem.get() != pending.stackReference) {
                operator.draw(() -> pending.stackReference);
            }
            long drawMillis = Math.max(0L, (long) Math.ceil(index.getGunData().getDrawTime() * 1000.0D));
            operator.getDataHolder().drawTimestamp = System.currentTimeMillis() - drawMillis - 5L;
        }
    }

    /**
     * Advances one session by at most one shot. Invalid sessions are ended, timing gates can
     * return early, and skipped or consumed markers are handled here.
     */
    private static void tickVolley(ServerPlayer player, VolleySession session) {
        // Guards against a session that was already replaced or removed earlier in the same tick.
        if (activeVolleys.get(player.m_20148_()) != session) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - session.startedAt > VOLLEY_TIMEOUT_MS) {
            endVolley(player, session, "timeout");
            return;
        }
        if (!player.m_6084_() || player.m_5833_()) {
            endVolley(player, session, "player_invalid");
            return;
        }
        if (!WhitelistData.get(player.m_20194_()).isAllowed(player)) {
            endVolley(player, session, "not_whitelisted");
            return;
        }
        if (!player.m_284548_().m_46472_().equals(session.dimension)) {
            endVolley(player, session, "dimension_changed");
            return;
        }
        if (!isGunStillSelected(player, session.gun)) {
            endVolley(player, session, "weapon_changed");
            return;
        }
        // Two timing gates must both pass. nextShotTime enforces the 150 ms floor, and
        // lastShotTime plus a freshly computed interval follows the gun's current fire rate.
        if (now < session.nextShotTime) {
            return;
        }
        if (session.lastShotTime > 0L) {
            long interval = computeShotInterval(player, session.gun.stack, session.gun.fireMode, session.gun.gunData);
            if (now < session.lastShotTime + interval) {
                return;
            }
        }

        Vec3 aimPoint = null;
        ResolvedMarker marker = null;
        // Markers whose point no longer resolves are skipped in turn. Any skip changes the final
        // reason to completed_partial.
        while (session.markerIndex < session.markers.size()) {
            marker = session.markers.get(session.markerIndex);
            aimPoint = resolveMarkerPoint(player, marker);
            if (aimPoint != null) {
                break;
            }
            session.skippedMarker = true;
            session.markerIndex++;
        }
        // When every remaining marker was skipped, the loop leaves markerIndex at the end, and the
        // volley finishes without a further shot.
        if (marker == null || aimPoint == null || session.markerIndex >= session.markers.size()) {
            endVolley(player, session, session.skippedMarker ? "completed_partial" : "completed");
            return;
        }

        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        // While the gun is bolting, the shot waits without using up the marker.
        if (operator.getDataHolder().isBolting) {
            return;
        }
        Rotation rotation = computeRotation(player.m_146892_(), aimPoint);
        long clientTimestamp = now - operator.getDataHolder().baseTimestamp;
        // The target is flagged as the finishing shot only when it is the last marker in the list.
        ProjectileTargets.ProjectileTarget aim = createAimTarget(marker, aimPoint, session.markerIndex >= session.markers.size() - 1);
        armPrecisionShot(player, session.gun, aim, now);
        // The shot goes through executeAtProjectileTarget so that blockConcurrentTaCZTrigger lets
        // it pass. The rotation is computed from the eye position toward the resolved marker
        // point.
        ShootResult result = ProjectileTargets.executeAtProjectileTarget(player, aim,
                () -> operator.shoot(() -> rotation.pitch, () -> rotation.yaw, clientTimestamp));
        switch (result) {
            case SUCCESS -> {
                NetworkHandler.sendVolleyShot(player, session.requestId, marker.data.markerId());
                session.markerIndex++;
                session.lastShotTime = now;
                // The next shot waits at least 150 ms. Example: a 100 ms gun interval still gives
                // now + 150, while a 400 ms interval gives now + 400.
                session.nextShotTime = now + Math.max(
                        150L,
                        computeShotInterval(player, session.gun.stack, session.gun.fireMode, session.gun.gunData));
                session.boltAttempts = 0;
                if (session.markerIndex >= session.markers.size()) {
                    endVolley(player, session, session.skippedMarker ? "completed_partial" : "completed");
                }
            }
            case IS_DRAWING, IS_BOLTING, COOL_DOWN -> {
                // Wait for the gun's own draw, bolt or cooldown state to finish.
            }
            // A bolt is requested. If after the second consecutive attempt the gun is still not
            // bolting, the volley ends. A successful shot resets the counter.
            case NEED_BOLT -> {
                operator.bolt();
                session.boltAttempts++;
                if (!operator.getDataHolder().isBolting && session.boltAttempts >= 2) {
                    endVolley(player, session, "bolt_failed");
                }
            }
            // Any other shoot result ends the volley with "shoot_" plus the lowercase result name.
            default -> endVolley(player, session, "shoot_" + result.name().toLowerCase(Locale.ROOT));
        }
    }

    @Nullable
    private static GunSnapshot resolveSelectedGun(ServerPlayer player, int slot, ResourceLocation packetGunId) {
        if (slot < 0 || slot > 8 || player.m_150109_().f_35977_ != slot) {
            return null;
        }
        ItemStack stack = player.m_150109_().m_8020_(slot);
        if (stack.m_41619_() || player.m_21205_() != stack) {
            return null;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || !packetGunId.equals(gun.getGunId(stack))) {
            return null;
        }
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(packetGunId).orElse(null);
        if (index == null) {
            return null;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        if (operator.getDataHolder().currentGunItem == null || operator.getDataHolder().currentGunItem.get() != stack) {
            return null;
        }
        FireMode fireMode = gun.getFireMode(stack);
        GunData gunData = index.getGunData();
        long interval = computeShotInterval(player, stack, fireMode, gunData);
        return new GunSnapshot(slot, stack, packetGunId, fireMode, gunData, interval);
    }

    /**
     * Repeats the selection checks from resolveSelectedGun against the snapshot, and also requires
     * the same fire mode, so changing fire mode mid-volley ends the volley with weapon_changed.
     */
    private static boolean isGunStillSelected(ServerPlayer player, GunSnapshot snapshot) {
        if (player.m_150109_().f_35977_ != snapshot.slot) {
            return false;
        }
        ItemStack stack = player.m_150109_().m_8020_(snapshot.slot);
        if (stack != snapshot.stack || player.m_21205_() != stack) {
            return false;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || !snapshot.location.equals(gun.getGunId(stack)) || gun.getFireMode(stack) != snapshot.fireMode) {
            return false;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        return operator.getDataHolder().currentGunItem != null && operator.getDataHolder().currentGunItem.get() == stack;
    }

    /**
     * In burst mode, the burst minimum interval is multiplied by 1000 to get milliseconds.
     * Otherwise getShootInterval is used as milliseconds directly. A non-finite value becomes 1000
     * ms, and the result is rounded up and clamped to 1..60000. Example: 66.4 becomes 67.
     */
    private static long computeShotInterval(ServerPlayer player, ItemStack stack, FireMode fireMode, GunData gunData) {
        double interval = fireMode == FireMode.BURST
                ? gunData.getBurstData().getMinInterval() * 1000.0D
                : gunData.getShootInterval(player, fireMode, stack);
        if (!Double.isFinite(interval)) {
            return 1000L;
        }
        return Math.max(1L, Math.min(60_000L, (long) Math.ceil(interval)));
    }

    /**
     * Only the first marker with a given ID is considered, because ids.add runs before resolution,
     * so a later duplicate is dropped even if the first one was invalid. Only valid markers count
     * toward MAX_MARKERS.
     */
    private static List<ResolvedMarker> resolveMarkers(ServerPlayer player, List<VolleyMarker> wireMarkers) {
        List<ResolvedMarker> markers = new ArrayList<>(Math.min(wireMarkers.size(), DeadEyeConstants.MAX_MARKERS));
        Set<Integer> ids = new HashSet<>();
        for (VolleyMarker wire : wireMarkers) {
            if (markers.size() >= DeadEyeConstants.MAX_MARKERS || !ids.add(wire.markerId())) {
                continue;
            }
            ResolvedMarker marker = resolveMarker(player, wire);
            if (marker != null && resolveMarkerPoint(player, marker) != null) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /** Resolves the marker's current server-side point, or null when it is no longer valid. */
    @Nullable
    public static Vec3 validateMarkerPoint(ServerPlayer player, VolleyMarker marker) {
        ResolvedMarker resolved = resolveMarker(player, marker);
        return resolved == null ? null : resolveMarkerPoint(player, resolved);
    }

    /** Revalidates the point of a projectile aim target. */
    @Nullable
    static Vec3 resolveAimPoint(ServerPlayer player, ProjectileTargets.ProjectileTarget aim) {
        VolleyMarker selected = aim.marker();
        if (selected == null) {
            return aim.point();
        }
        ResolvedMarker marker = resolveMarker(player, selected);
        if (marker == null
                || selected.type() == VolleyMarker.MarkerType.ENTITY
                        && (aim.entityUuid() == null || !aim.entityUuid().equals(marker.entityUuid))) {
            return null;
        }
        return resolveMarkerPoint(player, marker);
    }

    @Nullable
    private static ResolvedMarker resolveMarker(ServerPlayer player, VolleyMarker wire) {
        ServerLevel level = player.m_284548_();
        if (wire.type() == VolleyMarker.MarkerType.ENTITY) {
            if (level.m_6815_(wire.entityId()) instanceof LivingEntity living) {
                return new ResolvedMarker(wire, living.m_20148_(), null);
            }
            return null;
        }
        BlockPos pos = wire.blockPos();
        if (!isPositionLoaded(level, pos)) {
            return null;
        }
        var state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof TargetBlock)) {
            return null;
        }
        BlockPos basePos = state.m_61143_(TargetBlock.HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (level.m_7702_(basePos) instanceof TargetBlockEntity target) {
            return new ResolvedMarker(wire, null, target);
        }
        return null;
    }

    @Nullable
    private static Vec3 resolveMarkerPoint(ServerPlayer player, ResolvedMarker marker) {
        return marker.data.type() == VolleyMarker.MarkerType.ENTITY
                ? resolveEntityPoint(player, marker)
                : resolveBlockPoint(player, marker);
    }

    @Nullable
    private static Vec3 resolveEntityPoint(ServerPlayer player, ResolvedMarker marker) {
        if (!(player.m_284548_().m_6815_(marker.data.entityId()) instanceof LivingEntity target)
                || marker.entityUuid == null
                || !marker.entityUuid.equals(target.m_20148_())
                || !canTargetEntity(player, target)) {
            return null;
        }

        AABB box = target.m_20191_();
        if (box.m_82362_() <= 0.0D || box.m_82376_() <= 0.0D || box.m_82385_() <= 0.0D) {
            return null;
        }
        Vec3 point = marker.data.pointIn(box);
        if (!isFiniteVec(point) || !box.m_82400_(POSITION_EPSILON).m_82390_(point)) {
            return null;
        }
        return hasClearSight(player, point) ? point : null;
    }

    @Nullable
    private static Vec3 resolveBlockPoint(ServerPlayer player, ResolvedMarker marker) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = marker.data.blockPos();
        if (!isPositionLoaded(level, pos)) {
            return null;
        }
        var state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof TargetBlock) || !state.m_61143_(TargetBlock.STAND)) {
            return null;
        }
        BlockPos basePos = state.m_61143_(TargetBlock.HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (marker.blockEntity == null || level.m_7702_(basePos) != marker.blockEntity) {
            return null;
        }
        Vec3 point = marker.data.blockPoint();
        // Compares squared distances, so no square root is needed.
        if (!isFiniteVec(point) || player.m_146892_().m_82557_(point) > DeadEyeConstants.MAX_TARGET_DISTANCE * DeadEyeConstants.MAX_TARGET_DISTANCE) {
            return null;
        }
        // Each shape box is moved to the block's world position and grown slightly before the
        // containment test.
        boolean insideTargetShape = state.m_60808_(level, pos).m_83299_().stream()
                .map(box -> box.m_82338_(pos).m_82400_(POSITION_EPSILON))
                .anyMatch(box -> box.m_82390_(point));
        if (!insideTargetShape) {
            return null;
        }

        Vec3 eye = player.m_146892_();
        Vec3 direction = point.m_82546_(eye);
        // An eye sitting practically on the point gives no usable direction, so the marker is
        // rejected.
        if (direction.m_82556_() < 1.0e-8D) {
            return null;
        }
        // Probe slightly past the point so the clip reaches the target's collider.
        Vec3 hitProbe = point.m_82549_(direction.m_82541_().m_82490_(0.35D));
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye,
                hitProbe,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // The clip must hit this block, close to the point. Example: a hit 0.3 blocks away gives
        // 0.09, which is within 0.1225. A hit 0.4 blocks away gives 0.16 and is rejected.
        if (hit.m_6662_() != HitResult.Type.BLOCK
                || !hit.m_82425_().equals(pos)
                || hit.m_82450_().m_82557_(point) > CORE_RADIUS_SQ) {
            return null;
        }
        // The face that was hit must be the opposite of the block's FACING property, otherwise the
        // point is rejected.
        if (!hit.m_82434_().m_122424_().equals(state.m_61143_(TargetBlock.FACING))) {
            return null;
        }
        return point;
    }

    /**
     * Excludes the shooter, entities in another level, and entities failing any of the listed
     * state checks. Entities allied in either direction are also excluded. Other players are
     * targetable only if the shooter's player check allows it.
     */
    private static boolean canTargetEntity(ServerPlayer player, LivingEntity target) {
        if (target == player
                || target.m_9236_() != player.m_284548_()
                || !target.m_6084_()
                || target.m_213877_()
                || target.m_5833_()
                || !target.m_6097_()) {
            return false;
        }
        if (player.m_7307_(target) || target.m_7307_(player)) {
            return false;
        }
        return !(target instanceof Player targetPlayer) || player.m_7099_(targetPlayer);
    }

    /**
     * The point must be within MAX_TARGET_DISTANCE, and a collider clip that ignores fluids must
     * reach it without hitting any block.
     */
    private static boolean hasClearSight(ServerPlayer player, Vec3 point) {
        Vec3 eye = player.m_146892_();
        if (eye.m_82557_(point) > DeadEyeConstants.MAX_TARGET_DISTANCE * DeadEyeConstants.MAX_TARGET_DISTANCE) {
            return false;
        }
        BlockHitResult hit = player.m_284548_().m_45547_(new ClipContext(
                eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    private static boolean isPositionLoaded(ServerLevel level, @Nullable BlockPos pos) {
        return pos != null && level.m_46739_(pos) && level.m_46805_(pos);
    }

    private static boolean isFiniteVec(Vec3 vec) {
        return Double.isFinite(vec.f_82479_) && Double.isFinite(vec.f_82480_) && Double.isFinite(vec.f_82481_);
    }

    /**
     * Pitch is the negated elevation angle, so a target above gives a negative pitch. Example: one
     * block up and one block across gives -45 degrees. Yaw is atan2(z, x) minus 90 degrees.
     * Example: a target straight along +z gives 90 - 90 = 0.
     */
    private static Rotation computeRotation(Vec3 origin, Vec3 target) {
        Vec3 delta = target.m_82546_(origin);
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float pitch = Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, horizontal)));
        float yaw = Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D));
        return new Rotation(pitch, yaw);
    }

    private static ProjectileTargets.ProjectileTarget createAimTarget(
            ResolvedMarker selected,
            Vec3 point,
            boolean finishingShot) {
        return new ProjectileTargets.ProjectileTarget(
                point, selected.data, selected.entityUuid, finishingShot);
    }

    /**
     * Non-burst shots get a 250 ms precision window. Bursts get the interval times (count - 1)
     * plus 500 ms, capped at 9000 ms. Example: an 80 ms interval with a count of 3 gives 80 * 2 +
     * 500 = 660 ms. Overflow also falls back to 9000.
     */
    private static void armPrecisionShot(
            ServerPlayer player,
            GunSnapshot snapshot,
            ProjectileTargets.ProjectileTarget aim,
            long now) {
        long burstWindow = 250L;
        if (snapshot.fireMode == FireMode.BURST) {
            int count = Math.max(1, snapshot.gunData.getBurstData().getCount());
            long interval = Math.max(1L, snapshot.gunData.getBurstShootInterval());
            try {
                burstWindow = Math.min(9_000L, Math.multiplyExact(interval, count - 1L) + 500L);
            } catch (ArithmeticException overflow) {
                burstWindow = 9_000L;
            }
        }
        ProjectileTargets.armPrecision(player, aim, now + burstWindow);
    }

    /**
     * Accepts TaCZ guns plus vanilla bows, crossbows and tridents. Volley submission itself still
     * requires a TaCZ gun.
     */
    public static boolean isSupportedWeapon(ItemStack weapon) {
        return IGun.getIGunOrNull(weapon) != null
                || weapon.m_41720_() instanceof BowItem
                || weapon.m_41720_() instanceof CrossbowItem
                || weapon.m_41720_() instanceof TridentItem;
    }

    /**
     * Acts only if this exact session is still registered, so ending a session twice sends one
     * packet. The deferral finishes with true only for completed and completed_partial.
     */
    private static void endVolley(ServerPlayer player, VolleySession session, String reason) {
        if (activeVolleys.remove(player.m_20148_(), session)) {
            LethalDamageDeferral.finish(player, "completed".equals(reason) || "completed_partial".equals(reason));
            NetworkHandler.sendVolleyEnd(player, session.requestId, normalizeReason(reason));
        }
    }

    /**
     * Sends the rejection to the client and leaves the session map and deferral untouched.
     */
    private static void rejectRequest(ServerPlayer player, int requestId, String reason) {
        NetworkHandler.sendVolleyEnd(player, requestId, normalizeReason(reason));
    }

    /**
     * A null reason becomes "cancelled". Otherwise the reason is lowercased, each character
     * outside a-z, 0-9, underscore, dot and dash becomes an underscore, a blank result becomes
     * "cancelled", and the result is cut to 64 characters. Example: "Shoot Fail!" becomes
     * "shoot_fail_".
     */
    private static String normalizeReason(@Nullable String reason) {
        String normalized = (reason == null ? "cancelled" : reason.toLowerCase(Locale.ROOT))
                .replaceAll("[^a-z0-9_.-]", "_");
        if (normalized.isBlank()) {
            normalized = "cancelled";
        }
        return normalized.length() <= 64 ? normalized : normalized.substring(0, 64);
    }

    /**
     * Long.MIN_VALUE / 2 makes the first toggle and submit pass their cooldowns without now minus
     * the value overflowing.
     */
    private static final class PlayerState {
        private int lastRequestId;
        private long lastSubmitTime = Long.MIN_VALUE / 2;
        private long lastToggleTime = Long.MIN_VALUE / 2;
    }

    /**
     * The stack is held by reference, so tickQuickDraws can detect any swap of the held item.
     */
    private record QuickDraw(int hotbarSlot, ItemStack stackReference, int readyAtTick, int expiresAtTick) {
    }

    /**
     * lastShotTime of -1 means no shot yet, so the interval gate is skipped until the first
     * success. The first shot cannot fire before startedAt plus 150 ms.
     */
    private static final class VolleySession {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final int requestId;
        private final GunSnapshot gun;
        private final List<ResolvedMarker> markers;
        private final long startedAt;
        private int markerIndex;
        private long nextShotTime;
        private long lastShotTime = -1L;
        private int boltAttempts;
        private boolean skippedMarker;

        private VolleySession(
                UUID playerId,
                ResourceKey<Level> dimension,
                int requestId,
                GunSnapshot gun,
                List<ResolvedMarker> markers,
                long startedAt) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.requestId = requestId;
            this.gun = gun;
            // Copies the list so later changes to the caller's list do not affect the session.
            this.markers = List.copyOf(markers);
            this.startedAt = startedAt;
            this.nextShotTime = startedAt + 150L;
        }
    }

    private static final class GunSnapshot {
        private final int slot;
        private final ItemStack stack;
        private final ResourceLocation location;
        private final FireMode fireMode;
        private final GunData gunData;
        private final long shotIntervalMs;

        private GunSnapshot(int slot, ItemStack stack, ResourceLocation location, FireMode fireMode, GunData gunData, long shotIntervalMs) {
            this.slot = slot;
            this.stack = stack;
            this.location = location;
            this.fireMode = fireMode;
            this.gunData = gunData;
            this.shotIntervalMs = shotIntervalMs;
        }
    }

    private record Rotation(float pitch, float yaw) {
    }

    /**
     * Exactly one of entityUuid or blockEntity is set, matching the marker type chosen in
     * resolveMarker.
     */
    private record ResolvedMarker(
            VolleyMarker data,
            @Nullable UUID entityUuid,
            @Nullable TargetBlockEntity blockEntity) {
    }
}
