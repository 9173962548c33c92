/*
 * Runs Dead Eye volleys on the server: a toggle request turns the mode on (loading the held
 * weapon) or off, and a volley request is checked against the held weapon, the player's tier and
 * each proposed marker before a Volley is stored per player in ACTIVE. Each server tick at END
 * phase advances every stored volley: it confirms the player, dimension and weapon still match,
 * waits out the shot interval, revalidates the next marker and fires through the gun operator
 * inside DeadEyeShotContext. RequestGuard holds per-player timing and request IDs, and every
 * volley ends through finish, cancel or reject, each of which sends an end packet with a sanitised
 * reason. Logout and server stop clear all per-player state.
 */
package com.tacz.deadeye.common;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.network.C2SExecuteVolley;
import com.tacz.deadeye.network.DeadEyeNetwork;
import com.tacz.deadeye.network.MarkerData;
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

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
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
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server-authoritative Dead Eye execution.
 *
 * <p>The server owns the paced marker queue and the accepted-shot progress of each volley.</p>
 */
public final class DeadEyeVolleyManager {
    /**
     * Volley requests closer together than this are rejected; a request 150 ms after the last
     * accepted one gets "rate_limited".
     */
    private static final long MIN_REQUEST_INTERVAL_MILLIS = 200L;
    /**
     * Toggles inside this window are ignored and only trigger a resync, so the client falls back
     * to the server's state.
     */
    private static final long MIN_TOGGLE_INTERVAL_MILLIS = 40L;
    /**
     * A volley older than this ends with "timeout"; it also caps each computed shot interval.
     */
    private static final long MAX_VOLLEY_LIFETIME_MILLIS = 60_000L;
    /**
     * Aim points may sit this far outside a box and still count as inside it, which absorbs
     * rounding on edge points.
     */
    private static final double AIM_POINT_EPSILON = 0.0001D;
    /**
     * The block ray must hit within 0.35 blocks of the marker point (compared squared, 0.1225).
     */
    private static final double BLOCK_POINT_TOLERANCE_SQR = 0.35D * 0.35D;

    /**
     * One running volley per player UUID; hasVolley reads it and finish/cancel/tick remove
     * entries.
     */
    private static final Map<UUID, Volley> ACTIVE = new HashMap<>();
    /**
     * Per-player toggle and request pacing; it outlives volleys and is dropped only on logout or
     * server stop.
     */
    private static final Map<UUID, RequestGuard> REQUEST_GUARDS = new HashMap<>();

    private DeadEyeVolleyManager() {
    }

    /**
     * Activation needs a request to activate, passing player checks, meter, core or infinite Dead
     * Eye, a supported weapon and no running volley. Any toggle that fails these leaves the mode
     * inactive, even if it was active.
     */
    public static void handleToggle(ServerPlayer player, boolean requestedActive) {
        long now = System.currentTimeMillis();
        // The guard is created on first use, and its Long.MIN_VALUE / 2 defaults let the first
        // toggle pass without the subtraction overflowing.
        RequestGuard guard = REQUEST_GUARDS.computeIfAbsent(player.m_20148_(), ignored -> new RequestGuard());
        if (now - guard.lastToggleAt < MIN_TOGGLE_INTERVAL_MILLIS) {
            DeadEyeDataProvider.get(player).ifPresent(data -> DeadEyeNetwork.sendSync(player, data));
            return;
        }
        guard.lastToggleAt = now;
        DeadEyeDataProvider.get(player).ifPresent(data -> {
            ItemStack equipped = player.m_21205_();
            IGun equippedGun = IGun.getIGunOrNull(equipped);
            boolean canActivate = requestedActive
                    && player.m_6084_()
                    && !player.m_5833_()
                    && (data.isDeadEyeInfinite()
                    || data.getMeter() > 0.0F
                    || data.getCore() > 0.0F)
                    && isSupportedWeapon(equipped)
                    && !hasVolley(player);
            // Only the off-to-on transition loads ammunition, so repeated activate requests while
            // active do not refill again.
            boolean newlyActivated = canActivate && !data.isActive();
            data.setActive(canActivate);
            if (newlyActivated) {
                boolean hasAmmo;
                if (equippedGun != null) {
                    // Activation itself is the "full load" step.
                    hasAmmo = refillEquippedWeapon(player, equipped, equippedGun);
                } else {
                    hasAmmo = hasProjectileWeaponAmmo(player, equipped);
                }
                // With ammunition the mode stays on and EagleEyeManager is told to deactivate;
                // without it the activation is reverted and the player is shown a message.
                if (hasAmmo) {
                    EagleEyeManager.forceDeactivate(player, data, true);
                } else {
                    data.setActive(false);
                    player.m_5661_(
                            net.minecraft.network.chat.Component.m_237113_("Dead Eye: insufficient ammunition"), true);
                }
            }
            // Any deactivate request also ends a running volley, reported as "deactivated".
            if (!requestedActive) {
                cancel(player, "deactivated");
            }
            // Sync runs on every non-throttled toggle, so the client always learns the outcome,
            // including a reverted activation.
            DeadEyeNetwork.sendSync(player, data);
        });
    }

    /**
     * Tops the magazine up from owned ammo and chambers a round where the bolt allows, returning
     * whether any round is available. Example: capacity 30, magazine 12, closed bolt, nothing
     * chambered, 10 rounds owned: needed 18, loaded 10, magazine 22, then one is moved into the
     * barrel, leaving 21 and chambered.
     */
    private static boolean refillEquippedWeapon(ServerPlayer player, ItemStack stack, IGun gun) {
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).orElse(null);
        // An unknown gun ID counts as having no ammunition, so activation is reverted.
        if (index == null) {
            return false;
        }
        GunData gunData = index.getGunData();
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        boolean needsRealAmmo = operator.needCheckAmmo();

        if (gun.useInventoryAmmo(stack)) {
            boolean chambered = gunData.getBolt() != Bolt.OPEN_BOLT && gun.hasBulletInBarrel(stack);
            // Inventory-fed guns only need the player to own ammunition.
            return chambered || gun.hasInventoryAmmo(player, stack, needsRealAmmo);
        }

        // Guns that are not AbstractGunItem cannot extract ammo here, so only their current load
        // is reported.
        if (!(stack.m_41720_() instanceof AbstractGunItem gunItem)) {
            return gun.getCurrentAmmoCount(stack) > 0 || gun.hasBulletInBarrel(stack);
        }
        // Capacity is at least 1 so the "needed" arithmetic below never works on a zero or
        // negative magazine size.
        int capacity = Math.max(1, AttachmentDataUtils.getAmmoCountWithAttachment(stack, gunData));
        int magazine = Mth.m_14045_(gun.getCurrentAmmoCount(stack), 0, capacity);
        Bolt boltType = gunData.getBolt();
        boolean canChamber = boltType != Bolt.OPEN_BOLT;
        boolean chambered = canChamber && gun.hasBulletInBarrel(stack);
        int needed = Math.max(0, capacity - magazine);
        int loaded;
        if (needed <= 0) {
            loaded = 0;
        } else if (!needsRealAmmo || gunData.getReloadData().isInfinite()) {
            loaded = needed;
        } else if (gunData.getReloadData().getType() == FeedType.FUEL) {
            // A single fuel item refills the whole magazine.
            int fuel = extractOwnedAmmo(player, gunItem, stack, 1);
            loaded = fuel > 0 ? needed : 0;
        } else {
            loaded = extractOwnedAmmo(player, gunItem, stack, needed);
        }
        magazine = Math.min(capacity, magazine + loaded);
        // Open-bolt guns never chamber, so their whole load stays in the magazine.
        if (canChamber && !chambered && magazine > 0) {
            magazine--;
            chambered = true;
        }
        gun.setCurrentAmmoCount(stack, magazine);
        gun.setBulletInBarrel(stack, chambered);
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        return magazine > 0 || chambered;
    }

    /**
     * Dummy-ammo guns draw from the gun stack itself; others draw from the player's item handler,
     * and a missing handler yields 0.
     */
    private static int extractOwnedAmmo(ServerPlayer player, AbstractGunItem gun, ItemStack stack, int requested) {
        if (requested <= 0) {
            return 0;
        }
        if (gun.useDummyAmmo(stack)) {
            return gun.findAndExtractDummyAmmo(stack, requested);
        }
        return player.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .map(handler -> gun.findAndExtractInventoryAmmo(handler, stack, requested))
                .orElse(0);
    }

    /**
     * Ammo check for vanilla projectile weapons at activation; tridents always pass, a crossbow
     * passing CrossbowItem.m_40932_ passes, otherwise bows and crossbows need the abilities flag
     * or a non-empty stack from m_6298_.
     */
    private static boolean hasProjectileWeaponAmmo(ServerPlayer player, ItemStack weapon) {
        if (weapon.m_41720_() instanceof TridentItem) {
            return true; // Tridents never require ammunition.
        }
        if (weapon.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(weapon)) {
            return true;
        }
        return (weapon.m_41720_() instanceof BowItem || weapon.m_41720_() instanceof CrossbowItem)
                && (player.m_150110_().f_35937_ || !player.m_6298_(weapon).m_41619_());
    }

    /**
     * Checks run in a fixed order and the first failure sends a volley end with its reason; on
     * success Dead Eye is switched off, the volley is stored and the client gets the accepted
     * marker IDs in firing order.
     */
    public static void submit(ServerPlayer player, C2SExecuteVolley request) {
        long now = System.currentTimeMillis();
        RequestGuard guard = REQUEST_GUARDS.computeIfAbsent(player.m_20148_(), ignored -> new RequestGuard());
        // IDs must strictly increase; since lastRequestId starts at 0, a first request with ID 0
        // or less is stale.
        if (request.requestId() <= guard.lastRequestId) {
            reject(player, request.requestId(), "stale_request");
            return;
        }
        // A rate-limited request still records its ID, so resending the same ID later is rejected
        // as stale, while lastRequestAt only moves on accepted timing.
        if (now - guard.lastRequestAt < MIN_REQUEST_INTERVAL_MILLIS) {
            guard.lastRequestId = request.requestId();
            reject(player, request.requestId(), "rate_limited");
            return;
        }
        guard.lastRequestId = request.requestId();
        guard.lastRequestAt = now;
        if (hasVolley(player)) {
            reject(player, request.requestId(), "volley_in_progress");
            return;
        }

        DeadEyeData data = DeadEyeDataProvider.get(player).resolve().orElse(null);
        if (data == null) {
            reject(player, request.requestId(), "capability_unavailable");
            return;
        }
        if (!player.m_6084_() || player.m_5833_() || !data.isActive()) {
            reject(player, request.requestId(), "dead_eye_inactive");
            return;
        }
        // Volleys need a tier number of at least 2 from the current hit count.
        if (DeadEyeTier.fromHits(data.getHits()).getNumber() < 2) {
            reject(player, request.requestId(), "tier_locked");
            return;
        }

        // The request's slot and gun ID must match what the server sees in hand.
        WeaponSnapshot weapon = inspectWeapon(player, request.selectedSlot(), request.gunId());
        if (weapon == null) {
            reject(player, request.requestId(), "weapon_mismatch");
            return;
        }
        // Charged weapons are not supported in a volley.
        if (weapon.gunData.getChargeData(weapon.fireMode) != null) {
            reject(player, request.requestId(), "charged_weapon_unsupported");
            return;
        }

        // Markers that fail validation are dropped here; the volley proceeds with the rest and
        // only an empty result rejects it.
        List<QueuedMarker> accepted = validateInitialMarkers(player, request.markers());
        if (accepted.isEmpty()) {
            reject(player, request.requestId(), "no_valid_markers");
            return;
        }
        // The mode is consumed by the volley, so toggling is blocked until the volley ends because
        // canActivate checks hasVolley.
        data.setActive(false);
        DeadEyeNetwork.sendSync(player, data);
        Volley volley = new Volley(player.m_20148_(), player.m_284548_().m_46472_(), request.requestId(),
                weapon, accepted, now);
        ACTIVE.put(player.m_20148_(), volley);
        int[] markerIds = accepted.stream().mapToInt(marker -> marker.data.markerId()).toArray();
        DeadEyeNetwork.sendVolleyBegin(player, request.requestId(), markerIds);
    }

    /**
     * Removes whatever volley the player has, unlike finish which removes only a given instance;
     * no packet is sent when there is none.
     */
    public static void cancel(ServerPlayer player, String reason) {
        Volley volley = ACTIVE.remove(player.m_20148_());
        if (volley != null) {
            DeadEyeNetwork.sendVolleyEnd(player, volley.requestId, safeReason(reason));
        }
    }

    public static boolean hasVolley(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    public static boolean hasVolley(LivingEntity entity) {
        return ACTIVE.containsKey(entity.m_20148_());
    }

    /**
     * Cancels any TaCZ shot from a player with a running volley unless the volley itself fires it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockConcurrentTaCZTrigger(GunShootEvent event) {
        if (event.getLogicalSide() != LogicalSide.SERVER) {
            return;
        }
        // Only shots fired inside DeadEyeShotContext execution pass; the player's own trigger
        // presses during a volley are cancelled before other handlers at highest priority.
        if (event.getShooter() instanceof ServerPlayer player && hasVolley(player)
                && !DeadEyeShotContext.isExecuting(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END) {
            return;
        }
        // Context cleanup runs every tick, even when no volley is active.
        DeadEyeShotContext.cleanup();
        if (ACTIVE.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server there are no players to resolve, so all volleys are discarded.
        if (server == null) {
            ACTIVE.clear();
            return;
        }
        // Iterates a copy because tickVolley can remove entries from ACTIVE through finish.
        for (Volley volley : List.copyOf(ACTIVE.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(volley.playerId);
            if (player == null) {
                // The two-argument remove drops only this volley, leaving one that replaced it in
                // place.
                ACTIVE.remove(volley.playerId, volley);
                continue;
            }
            tickVolley(player, volley);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        ACTIVE.remove(playerId);
        REQUEST_GUARDS.remove(playerId);
        DeadEyeShotContext.clear(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        REQUEST_GUARDS.clear();
        DeadEyeShotContext.clearAll();
    }

    private static void tickVolley(ServerPlayer player, Volley volley) {
        // Skips a volley that was finished or replaced since the snapshot in onServerTick.
        if (ACTIVE.get(player.m_20148_()) != volley) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - volley.createdAt > MAX_VOLLEY_LIFETIME_MILLIS) {
            finish(player, volley, "timeout");
            return;
        }
        if (!player.m_6084_() || player.m_5833_()) {
            finish(player, volley, "player_invalid");
            return;
        }
        if (!player.m_284548_().m_46472_().equals(volley.dimension)) {
            finish(player, volley, "dimension_changed");
            return;
        }
        if (!matchesWeapon(player, volley.weapon)) {
            finish(player, volley, "weapon_changed");
            return;
        }
        // nextShotAt starts at createdAt, so the first marker can fire on the first tick after
        // submission.
        if (now < volley.nextShotAt) {
            return;
        }

        // Recompute the interval at release time so a changed fire rate
        // affects the next marker.
        if (volley.lastShotAt > 0L) {
            long currentInterval = shotInterval(
                    player, volley.weapon.stackReference, volley.weapon.fireMode, volley.weapon.gunData);
            if (now < volley.lastShotAt + currentInterval) {
                return;
            }
        }

        Vec3 aimPoint = null;
        QueuedMarker queued = null;
        // Markers that no longer validate are skipped for good and the volley is marked partial;
        // the loop stops at the first valid one without consuming it.
        while (volley.nextMarker < volley.markers.size()) {
            queued = volley.markers.get(volley.nextMarker);
            // Revalidate immediately before use so a recently destroyed/replaced target
            // cannot redirect later projectiles toward a different target.
            aimPoint = resolveValidatedPoint(player, queued);
            if (aimPoint != null) {
                break;
            }
            volley.skippedAny = true;
            volley.nextMarker++;
        }
        // Running out of markers here means every remaining one failed validation.
        if (queued == null || aimPoint == null) {
            finish(player, volley, volley.skippedAny ? "completed_partial" : "completed");
            return;
        }

        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        // While the bolt is cycling, the marker is kept and the tick ends without firing.
        if (operator.getDataHolder().isBolting) {
            return;
        }
        AimAngles angles = anglesTo(player.m_146892_(), aimPoint);
        // Shot timestamp relative to the operator's base timestamp.
        long timestamp = now - operator.getDataHolder().baseTimestamp;
        // The precision target is armed before the shot so the projectile it creates can be
        // matched to this marker.
        DeadEyeShotContext.ProjectileTarget projectileTarget = projectileTarget(queued, aimPoint);
        armNativePrecision(player, volley.weapon, projectileTarget, now);
        ShootResult result = DeadEyeShotContext.executeAtProjectileTarget(
                player, projectileTarget, () -> operator.shoot(() -> angles.pitch, () -> angles.yaw, timestamp)
        );
        // Only SUCCESS advances the marker; cooldown and bolting retry later, and any other result
        // ends the volley with "shoot_" plus the result name in lower case.
        switch (result) {
            case SUCCESS -> {
                DeadEyeNetwork.sendVolleyShot(player, volley.requestId, queued.data.markerId());
                volley.nextMarker++;
                volley.lastShotAt = now;
                // The next shot waits at least one interval, recomputed from the current stack.
                volley.nextShotAt = now + shotInterval(
                        player, volley.weapon.stackReference, volley.weapon.fireMode, volley.weapon.gunData);
                volley.boltAttempts = 0;
                if (volley.nextMarker >= volley.markers.size()) {
                    finish(player, volley, volley.skippedAny ? "completed_partial" : "completed");
                }
            }
            case COOL_DOWN, IS_BOLTING -> {
                // Keep the current marker and retry on a later tick.
            }
            // A manual bolt is tried on NEED_BOLT; if the bolt is not cycling after the second
            // attempt the volley ends. Success resets the count.
            case NEED_BOLT -> {
                operator.bolt();
                volley.boltAttempts++;
                if (!operator.getDataHolder().isBolting && volley.boltAttempts >= 2) {
                    finish(player, volley, "bolt_failed");
                }
            }
            default -> finish(player, volley, "shoot_" + result.name().toLowerCase(Locale.ROOT));
        }
    }

    @Nullable
    private static WeaponSnapshot inspectWeapon(ServerPlayer player, int selectedSlot, ResourceLocation requestedGunId) {
        // The slot must be a hotbar index 0 to 8 and the one currently selected.
        if (selectedSlot < 0 || selectedSlot > 8 || player.m_150109_().f_35977_ != selectedSlot) {
            return null;
        }
        ItemStack selected = player.m_150109_().m_8020_(selectedSlot);
        // Stacks are compared by reference, so an equal but different stack in hand fails.
        if (selected.m_41619_() || player.m_21205_() != selected) {
            return null;
        }
        IGun gun = IGun.getIGunOrNull(selected);
        if (gun == null || !requestedGunId.equals(gun.getGunId(selected))) {
            return null;
        }
        CommonGunIndex gunIndex = TimelessAPI.getCommonGunIndex(requestedGunId).orElse(null);
        if (gunIndex == null) {
            return null;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        // The gun operator must be holding this same stack instance.
        if (operator.getDataHolder().currentGunItem == null
                || operator.getDataHolder().currentGunItem.get() != selected) {
            return null;
        }
        FireMode fireMode = gun.getFireMode(selected);
        GunData gunData = gunIndex.getGunData();
        // The interval is taken once here for the snapshot; tickVolley recomputes it from the live
        // stack.
        long interval = shotInterval(player, selected, fireMode, gunData);
        return new WeaponSnapshot(selectedSlot, selected, requestedGunId, fireMode, gunData, interval);
    }

    /**
     * Same reference checks as inspectWeapon plus an unchanged fire mode; a fire-mode switch
     * mid-volley ends it as "weapon_changed".
     */
    private static boolean matchesWeapon(ServerPlayer player, WeaponSnapshot weapon) {
        if (player.m_150109_().f_35977_ != weapon.selectedSlot) {
            return false;
        }
        ItemStack selected = player.m_150109_().m_8020_(weapon.selectedSlot);
        if (selected != weapon.stackReference || player.m_21205_() != selected) {
            return false;
        }
        IGun gun = IGun.getIGunOrNull(selected);
        if (gun == null || !weapon.gunId.equals(gun.getGunId(selected)) || gun.getFireMode(selected) != weapon.fireMode) {
            return false;
        }
        IGunOperator operator = IGunOperator.fromLivingEntity(player);
        return operator.getDataHolder().currentGunItem != null
                && operator.getDataHolder().currentGunItem.get() == selected;
    }

    /**
     * Returns milliseconds between markers, clamped to 1 through 60000. Example: a raw 85.3
     * becomes 86, a raw 0 becomes 1, and NaN or infinity becomes 1000.
     */
    private static long shotInterval(ServerPlayer player, ItemStack gunStack, FireMode fireMode, GunData gunData) {
        double raw;
        if (fireMode == FireMode.BURST) {
            // A whole burst counts as one marker.
            raw = gunData.getBurstData().getMinInterval() * 1000.0D;
        } else {
            raw = gunData.getShootInterval(player, fireMode, gunStack);
        }
        if (!Double.isFinite(raw)) {
            return 1_000L;
        }
        return Math.max(1L, Math.min(MAX_VOLLEY_LIFETIME_MILLIS, (long) Math.ceil(raw)));
    }

    /**
     * Keeps at most MAX_MARKERS valid markers in proposal order; a repeated marker ID is ignored
     * even if its first copy failed validation, and once the cap is reached later markers are not
     * examined.
     */
    private static List<QueuedMarker> validateInitialMarkers(ServerPlayer player, List<MarkerData> proposed) {
        List<QueuedMarker> accepted = new ArrayList<>(Math.min(proposed.size(), DeadEyeConstants.MAX_MARKERS));
        Set<Integer> markerIds = new HashSet<>();
        for (MarkerData marker : proposed) {
            if (accepted.size() >= DeadEyeConstants.MAX_MARKERS || !markerIds.add(marker.markerId())) {
                continue;
            }
            QueuedMarker queued = bindMarker(player, marker);
            if (queued != null && resolveValidatedPoint(player, queued) != null) {
                accepted.add(queued);
            }
        }
        return accepted;
    }

    /**
     * Validates a reported marker and returns its server-side aim point, or null
     * when it is not a valid target. No volley is created.
     */
    @Nullable
    public static Vec3 validateMarkerPoint(ServerPlayer player, MarkerData marker) {
        QueuedMarker queued = bindMarker(player, marker);
        return queued == null ? null : resolveValidatedPoint(player, queued);
    }

    /**
     * Revalidates a shot target; entity targets must still carry the UUID bound now, so an entity
     * ID reused by another entity fails.
     */
    @Nullable
    static Vec3 validateProjectileTarget(ServerPlayer player, DeadEyeShotContext.ProjectileTarget target) {
        MarkerData marker = target.marker();
        if (marker == null) {
            // Point-only targets have no marker to revalidate.
            return target.point();
        }
        QueuedMarker queued = bindMarker(player, marker);
        if (queued == null
                || marker.type() == MarkerData.Type.ENTITY
                && (target.entityUuid() == null || !target.entityUuid().equals(queued.entityUuid))) {
            return null;
        }
        return resolveValidatedPoint(player, queued);
    }

    @Nullable
    private static QueuedMarker bindMarker(ServerPlayer player, MarkerData marker) {
        ServerLevel level = player.m_284548_();
        if (marker.type() == MarkerData.Type.ENTITY) {
            Entity entity = level.m_6815_(marker.entityId());
            if (!(entity instanceof LivingEntity living)) {
                return null;
            }
            return new QueuedMarker(marker, living.m_20148_(), null);
        }

        BlockPos pos = marker.blockPos();
        if (!validLoadedPosition(level, pos)) {
            return null;
        }
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof TargetBlock)) {
            return null;
        }
        // Two-block targets keep their block entity on the lower half, so an upper-half marker is
        // redirected there.
        BlockPos lowerPos = state.m_61143_(TargetBlock.HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (!(level.m_7702_(lowerPos) instanceof TargetBlockEntity blockEntity)) {
            return null;
        }
        return new QueuedMarker(marker, null, blockEntity);
    }

    @Nullable
    private static Vec3 resolveValidatedPoint(ServerPlayer player, QueuedMarker queued) {
        return queued.data.type() == MarkerData.Type.ENTITY
                ? validateEntityMarker(player, queued)
                : validateTargetBlockMarker(player, queued);
    }

    @Nullable
    private static Vec3 validateEntityMarker(ServerPlayer player, QueuedMarker queued) {
        ServerLevel level = player.m_284548_();
        Entity entity = level.m_6815_(queued.data.entityId());
        if (!(entity instanceof LivingEntity target)) {
            return null;
        }
        if (queued.entityUuid == null || !queued.entityUuid.equals(target.m_20148_()) || !validEnemy(player, target)) {
            return null;
        }
        AABB bounds = target.m_20191_();
        if (bounds.m_82362_() <= 0.0D || bounds.m_82376_() <= 0.0D || bounds.m_82385_() <= 0.0D) {
            return null;
        }
        Vec3 point = queued.data.pointIn(bounds);
        if (!finite(point) || !bounds.m_82400_(AIM_POINT_EPSILON).m_82390_(point)) {
            return null;
        }
        return validRangeAndClearLine(player, point) ? point : null;
    }

    @Nullable
    private static Vec3 validateTargetBlockMarker(ServerPlayer player, QueuedMarker queued) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = queued.data.blockPos();
        if (!validLoadedPosition(level, pos)) {
            return null;
        }
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof TargetBlock) || !state.m_61143_(TargetBlock.STAND)) {
            return null;
        }
        BlockPos lowerPos = state.m_61143_(TargetBlock.HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (queued.blockEntity == null || level.m_7702_(lowerPos) != queued.blockEntity) {
            return null;
        }

        Vec3 point = queued.data.blockPoint();
        if (!finite(point) || player.m_146892_().m_82557_(point) > DeadEyeConstants.MAX_TARGET_DISTANCE * DeadEyeConstants.MAX_TARGET_DISTANCE) {
            return null;
        }
        boolean pointInShape = state.m_60808_(level, pos).m_83299_().stream()
                .map(box -> box.m_82338_(pos).m_82400_(AIM_POINT_EPSILON))
                .anyMatch(box -> box.m_82390_(point));
        if (!pointInShape) {
            return null;
        }

        Vec3 eye = player.m_146892_();
        Vec3 delta = point.m_82546_(eye);
        // A point at the eye gives no direction to extend the ray, so it is refused.
        if (delta.m_82556_() < 1.0E-8D) {
            return null;
        }
        // Extending the ray 0.35 past the point lets it reach the surface when the point lies on
        // or just inside it.
        Vec3 rayEnd = point.m_82549_(delta.m_82541_().m_82490_(0.35D));
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, rayEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK || !hit.m_82425_().equals(pos)
                || hit.m_82450_().m_82557_(point) > BLOCK_POINT_TOLERANCE_SQR) {
            return null;
        }
        // The hit face is passed through m_122424_ and compared with FACING, so the block must be
        // hit from the side matched against its facing.
        return hit.m_82434_().m_122424_().equals(state.m_61143_(TargetBlock.FACING)) ? point : null;
    }

    private static boolean validEnemy(ServerPlayer player, LivingEntity target) {
        // Excludes self, targets in another level and targets failing any of the listed state and
        // alliance checks in either direction.
        if (target == player || target.m_9236_() != player.m_284548_()
                || !target.m_6084_() || target.m_213877_() || target.m_5833_()
                || !target.m_6097_() || player.m_7307_(target) || target.m_7307_(player)) {
            return false;
        }
        // Player targets must additionally pass m_7099_ from the shooter.
        return !(target instanceof Player targetPlayer) || player.m_7099_(targetPlayer);
    }

    private static boolean validRangeAndClearLine(ServerPlayer player, Vec3 point) {
        Vec3 eye = player.m_146892_();
        if (eye.m_82557_(point) > DeadEyeConstants.MAX_TARGET_DISTANCE * DeadEyeConstants.MAX_TARGET_DISTANCE) {
            return false;
        }
        // Any block collider between eye and point blocks the shot; fluids are ignored.
        BlockHitResult hit = player.m_284548_().m_45547_(new ClipContext(
                eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    private static boolean validLoadedPosition(ServerLevel level, BlockPos pos) {
        return pos != null && level.m_46739_(pos) && level.m_46805_(pos);
    }

    private static boolean finite(Vec3 point) {
        return Double.isFinite(point.f_82479_) && Double.isFinite(point.f_82480_) && Double.isFinite(point.f_82481_);
    }

    /**
     * Converts a direction into pitch and yaw in degrees. Example: a target straight along +Z
     * gives atan2(1, 0) = 90, minus 90, so yaw 0; along +X gives yaw -90; a target above gives
     * negative pitch.
     */
    private static AimAngles anglesTo(Vec3 origin, Vec3 target) {
        Vec3 delta = target.m_82546_(origin);
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Pitch is the negated vertical angle; yaw 0 faces +Z.
        float pitch = Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, horizontal)));
        float yaw = Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D));
        return new AimAngles(pitch, yaw);
    }

    private static DeadEyeShotContext.ProjectileTarget projectileTarget(QueuedMarker queued, Vec3 point) {
        return new DeadEyeShotContext.ProjectileTarget(point, queued.data, queued.entityUuid);
    }

    /**
     * Sets how long the precision target stays armed: 250 ms normally, and for bursts the time of
     * the extra rounds plus 500 ms, capped at 9000. Example: 3 rounds 60 ms apart give 120 + 500 =
     * 620 ms.
     */
    private static void armNativePrecision(ServerPlayer player, WeaponSnapshot weapon,
                                           DeadEyeShotContext.ProjectileTarget target, long now) {
        long nativeBurstWindow = 250L;
        if (weapon.fireMode == FireMode.BURST) {
            int cycles = Math.max(1, weapon.gunData.getBurstData().getCount());
            long period = Math.max(1L, weapon.gunData.getBurstShootInterval());
            long cycleWindow;
            try {
                cycleWindow = Math.multiplyExact(period, cycles - 1L);
            } catch (ArithmeticException ignored) {
                cycleWindow = 9_000L;
            }
            nativeBurstWindow = Math.min(9_000L, cycleWindow + 500L);
        }
        DeadEyeShotContext.armPrecision(player, target, now + nativeBurstWindow);
    }

    /**
     * Guns, bows, crossbows and tridents can activate Dead Eye, although volleys themselves
     * require a gun through inspectWeapon.
     */
    public static boolean isSupportedWeapon(ItemStack stack) {
        return IGun.getIGunOrNull(stack) != null
                || stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem
                || stack.m_41720_() instanceof TridentItem;
    }

    /**
     * The end packet is sent only if this exact volley was still stored, so a volley ends once
     * even if several checks trigger.
     */
    private static void finish(ServerPlayer player, Volley volley, String reason) {
        if (ACTIVE.remove(player.m_20148_(), volley)) {
            DeadEyeNetwork.sendVolleyEnd(player, volley.requestId, safeReason(reason));
        }
    }

    /**
     * Sends an end for a request that never became a volley; ACTIVE is untouched.
     */
    private static void reject(ServerPlayer player, int requestId, String reason) {
        DeadEyeNetwork.sendVolleyEnd(player, requestId, safeReason(reason));
    }

    /**
     * Lower-cases the reason, replaces characters outside a-z, 0-9, underscore, dot and dash with
     * underscores, and trims to 64 characters. Example: "Shoot Fail!" becomes "shoot_fail_"; null
     * or blank becomes "cancelled".
     */
    private static String safeReason(@Nullable String reason) {
        String safe = reason == null ? "cancelled" : reason.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        if (safe.isBlank()) {
            safe = "cancelled";
        }
        return safe.length() <= 64 ? safe : safe.substring(0, 64);
    }

    /**
     * Timestamps default to Long.MIN_VALUE / 2 so "now - last" stays positive and cannot overflow
     * before the first event.
     */
    private static final class RequestGuard {
        private int lastRequestId;
        private long lastRequestAt = Long.MIN_VALUE / 2;
        private long lastToggleAt = Long.MIN_VALUE / 2;
    }

    private record AimAngles(float pitch, float yaw) {
    }

    private record QueuedMarker(MarkerData data, @Nullable UUID entityUuid,
                                @Nullable TargetBlockEntity blockEntity) {
    }

    /**
     * Holds the stack by reference so later checks can detect a swapped item even when its
     * contents match.
     */
    private static final class WeaponSnapshot {
        private final int selectedSlot;
        private final ItemStack stackReference;
        private final ResourceLocation gunId;
        private final FireMode fireMode;
        private final GunData gunData;
        private final long shotIntervalMillis;

        private WeaponSnapshot(int selectedSlot, ItemStack stackReference, ResourceLocation gunId,
                               FireMode fireMode, GunData gunData, long shotIntervalMillis) {
            this.selectedSlot = selectedSlot;
            this.stackReference = stackReference;
            this.gunId = gunId;
            this.fireMode = fireMode;
            this.gunData = gunData;
            this.shotIntervalMillis = shotIntervalMillis;
        }
    }

    /**
     * Mutable progress is touched only from the server tick; markers is an immutable copy so the
     * queue cannot change after acceptance.
     */
    private static final class Volley {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final int requestId;
        private final WeaponSnapshot weapon;
        private final List<QueuedMarker> markers;
        private final long createdAt;

        /**
         * Index of the next marker to fire; skipped and fired markers both advance it.
         */
        private int nextMarker;
        private long nextShotAt;
        private long lastShotAt = -1L;
        private int boltAttempts;
        /**
         * Set when any marker is skipped, which makes the end reason "completed_partial".
         */
        private boolean skippedAny;

        private Volley(UUID playerId, ResourceKey<Level> dimension, int requestId,
                       WeaponSnapshot weapon, List<QueuedMarker> markers, long createdAt) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.requestId = requestId;
            this.weapon = weapon;
            this.markers = List.copyOf(markers);
            this.createdAt = createdAt;
            this.nextShotAt = createdAt;
        }
    }
}
