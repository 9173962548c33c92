/*
 * Client-side controller for a timed aiming mode. It mirrors the state the server sends through
 * the handle* callbacks, reads keys and mouse buttons, finds and marks targets, and asks the
 * server through NetworkHandler to fire a volley at the marked points. All state lives in static
 * fields shared by the event handlers, so onClientTick, the render handlers and the packet
 * callbacks all read and write the same markers, meter, core and flags. The meter and core are
 * kept as a baseline plus a timestamp and are worked out again on each read, so the HUD drains
 * smoothly between syncs. A second scan mode samples nearby living entities into trails drawn as
 * lines, and an aim snap turns the camera through the volley's marker points once a volley begins.
 */
package com.tacz.deadeye.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.compat.DeadEyeConstants;
import com.tacz.deadeye.compat.DeadEyeTier;
import com.tacz.deadeye.compat.DeadEyeUtil;
import com.tacz.deadeye.compat.OptionalIntegrations;
import com.tacz.deadeye.config.HudConfig;
import com.tacz.deadeye.mixin.OptionInstanceAccessor;
import com.tacz.deadeye.network.NetworkHandler;
import com.tacz.deadeye.network.ProjectileVolleyPacket;
import com.tacz.deadeye.network.VolleyMarker;
import com.tacz.deadeye.sound.ModSounds;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "tacz_deadeye", value = Dist.CLIENT)
public final class DeadEyeController {
    private static final String KEY_CATEGORY = "key.categories.tacz_deadeye";
    /**
     * TOGGLE_KEY and VEHICLE_EAGLE_KEY share one default key code, and only the second carries the
     * control modifier. onClientTick treats a held control chord on the second key as taking
     * priority and drains the plain toggle while it is held, so one physical press does not
     * trigger both actions.
     */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.tacz_deadeye.toggle",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            280,
            KEY_CATEGORY);
    public static final KeyMapping VEHICLE_EAGLE_KEY = new KeyMapping(
            "key.tacz_deadeye.vehicle_eagle",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            280,
            KEY_CATEGORY);
    /**
     * INFO_KEY uses the universal conflict context, unlike the other bindings, which use the
     * in-game context. onRawKey separately opens the same screen for any raw control+Tab press
     * while access is allowed, whatever this binding is set to.
     */
    public static final KeyMapping INFO_KEY = new KeyMapping(
            "key.tacz_deadeye.info",
            KeyConflictContext.UNIVERSAL,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_TAB,
            KEY_CATEGORY);
    /**
     * MARK_KEY defaults to a mouse button and is matched in onMouseButton. onRawKey also tests it
     * against keyboard events, so a rebinding to a key still works. LEGEND_MARK_KEY is checked in
     * both handlers the same way.
     */
    public static final KeyMapping MARK_KEY = new KeyMapping(
            "key.tacz_deadeye.mark",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.MOUSE,
            InputConstants.MOUSE_BUTTON_MIDDLE,
            KEY_CATEGORY);
    public static final KeyMapping LEGEND_MARK_KEY = new KeyMapping(
            "key.tacz_deadeye.legend_mark",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            161,
            KEY_CATEGORY);

    private static final int HIGHLIGHT_COLOR = 0xFFE7A33A;

    /**
     * Placed markers in insertion order. That order is the order the points are sent to the
     * server. Entries leave the list when the server reports a shot, when a volley ends, or when
     * they turn invisible while no volley is pending.
     */
    private static final List<MarkerEntry> markers = new ArrayList<>();
    /**
     * The set is always swapped for a new immutable set, never changed in place. Combined with
     * volatile, this means a reader such as isHighlighted always sees one complete snapshot of
     * entity ids.
     */
    private static volatile Set<Integer> highlightedIds = Set.of();
    private static int hits;
    private static int selectedTier = 1;
    /**
     * meter and core hold the values as of lastMeterNanos. getMeter and getCore subtract the drain
     * elapsed since that time. Any code that writes either field must also reset lastMeterNanos,
     * or the elapsed drain would be subtracted from the new value as well.
     */
    private static float meter = DeadEyeConstants.MAX_METER;
    private static float core = DeadEyeConstants.MAX_CORE;
    private static long usageTicks;
    private static boolean accessAllowed;
    private static boolean ringHud;
    private static boolean quickDrawMultiple;
    private static boolean marstonSound;
    /**
     * These are cached fractions for drawRingHud. They are refreshed on every client tick and on
     * every sync, so the ring draw does not repeat the extrapolation math inside its batch.
     */
    private static float meterRatio = 1.0F;
    private static float coreRatio = 1.0F;
    /**
     * These are the default hit counts that unlock tiers 2, 3 and 4. handleSync replaces them with
     * server values and forces them to be strictly increasing.
     */
    private static int tier2Hits = 150;
    private static int tier3Hits = 300;
    private static int tier4Hits = 450;
    private static float meterRate = 0.1F;
    private static boolean engaged;
    private static boolean infinite;
    private static long lastMeterNanos = System.nanoTime();
    /**
     * This is a deadline on the Util clock. drawFlash fades the level-up flash over the last 1150
     * units before it, and a value in the past means no flash.
     */
    private static long levelUpUntil;
    /**
     * This holds the field of view from the most recent ComputeFov event and sets the width of the
     * highlight cone. It is 70 until the first frame reports a value.
     */
    private static double actualFov = 70.0D;
    private static int pointIdCounter = 1;
    private static int volleyIdCounter = 1;
    /**
     * This is the id of the volley the client is waiting on, or -1 when there is none. The begin
     * and shot callbacks ignore packets that carry any other id.
     */
    private static int activeVolleyId = -1;
    private static boolean volleyPending;
    private static VolleyKind volleyKind = VolleyKind.NONE;
    private static MarstonAmbience drainOverlay;
    private static EagleEyeAmbience eagleOverlay;
    private static QuickDrawChargeSound quickDrawOverlay;
    private static boolean quickDrawCharging;
    private static int quickDrawTicks;
    private static int quickDrawSlot = -1;
    /**
     * fastDrawStart and fastDrawEnd bound a range of the player's own tick counter after a
     * quick-draw switch to a gun. During that range checkFastDraw calls finishQuickDraw. A value
     * of -1 means no range is open.
     */
    private static int fastDrawStart = -1;
    private static int fastDrawEnd = -1;
    /**
     * toggleHeld, toggleHeldTicks and toggleFired turn the toggle key into a tap-or-hold gesture
     * in updateToggleKey. toggleFired records that the hold already started a quick draw, so the
     * release must not also count as a tap.
     */
    private static boolean toggleHeld;
    private static int toggleHeldTicks;
    private static boolean toggleFired;
    private static boolean eagleToggleHeld;

    /**
     * This is the gamma value before applyGamma raised it. It is null whenever the option is not
     * currently overridden, so restoreGamma writes back only once.
     */
    private static @Nullable Double originalGamma;
    /**
     * This is the "entity:id" or "block:packed-pos" key of the last target marked by the per-frame
     * tracking path. It keeps a crosshair resting on one target from marking it again on every
     * frame.
     */
    private static String lastTargetKey;

    private static boolean eagleActive;
    private static int eagleRemainingTicks;
    private static int eagleCooldownTicks;
    private static int eagleDurationTicks = DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
    private static boolean eagleInfinite;
    private static int eagleFlashTicks;
    private static int tickCounter;

    private static final int MAX_SCAN_CANDIDATES = 4;
    private static final int MIN_QUICK_DRAW_TICKS = 10;
    /**
     * These constants tune the trail feature. Per updateTrails pass, 32 entities are visited in
     * scan mode and 12 otherwise. A line-of-sight result is cached for 20 ticks in scan mode and
     * 80 otherwise. Each entity keeps at most 120 samples, and at most about 32 segments are drawn
     * per trail.
     */
    private static final int EAGLE_TRAIL_MAX_STEP = 32;
    private static final int TRAIL_SCAN_COUNT = 12;
    private static final int TRAIL_CHECK_INTERVAL = 20;
    private static final int BLOCK_CHECK_TICKS = 80;
    private static final int MAX_TRAIL_SAMPLES = 120;
    private static final int TRAIL_DRAW_BUDGET = 32;
    private static final double TRAIL_RANGE = 128.0D;
    private static final double TRAIL_RANGE_SQ = TRAIL_RANGE * TRAIL_RANGE;
    private static final int QUICK_DRAW_DELAY = 10;
    /**
     * Pruning runs every 200 client ticks. Ticks are grouped into buckets of that size, and
     * samples and histories that are two or more buckets old are dropped.
     */
    private static final int PRUNE_INTERVAL = 200;
    private static final int PRUNE_AGE_CHUNKS = 2;
    /**
     * This caps the registered entities at 512 and the stored histories at 256. When either limit
     * is reached, the oldest entry is evicted before a new one is added.
     */
    private static final int MAX_TRAIL_ENTITIES = 512;
    private static final int MAX_TRAIL_CACHE = 256;
    /**
     * These maps are keyed by UUID rather than by network id, so a reused id cannot merge two
     * entities' data. TrailEntity keeps both keys, and each use checks that the UUID still matches
     * the entity that currently holds the id.
     */
    private static final Map<UUID, TrailHistory> trailHistories = new HashMap<>();
    private static final Map<UUID, LineOfSightCache> trailBlockCache = new HashMap<>();
    private static final List<TrailEntity> trailEntities = new ArrayList<>();
    private static ClientLevel trailLevel;
    private static int trailCursor;
    private static String trailHoverName;

    private static final int RING_SEGMENTS = 48;
    /**
     * The pixel offsets for the two ring radii are computed once here, so drawRing does no
     * trigonometry while rendering.
     */
    private static final int[] RING14_X = buildRingOffsets(14, true);
    private static final int[] RING14_Y = buildRingOffsets(14, false);
    private static final int[] RING10_X = buildRingOffsets(10, true);
    private static final int[] RING10_Y = buildRingOffsets(10, false);

    /**
     * This is the camera snap queue: the list of waypoints, the one being aimed at, when its leg
     * began, and the yaw and pitch the leg started from. Interpolation runs from those start
     * angles toward the waypoint.
     */
    private static List<AimWaypoint> aimWaypoints = List.of();
    private static int waypointIndex;
    private static long waypointStartNanos;
    private static float waypointStartYaw;
    private static float waypointStartPitch;

    private static final int HIGHLIGHT_SCAN_RANGE = 96;

    private DeadEyeController() {}

    public static int getHits() {
        return hits;
    }

    /**
     * The meter is extrapolated from the last synced value. Drain per second is meterRate times
     * currentDrainRate and applies only while engaged and not infinite. For example, with
     * meterRate 0.1 and rate 20 the drain is 2 per second, so a synced 50 reads 44 three seconds
     * later. The result never leaves 0..MAX_METER.
     */
    public static float getMeter() {
        double elapsed = Math.max(0.0D, (System.nanoTime() - lastMeterNanos) / 1_000_000_000.0D);
        float drainPerSecond = meterRate * currentDrainRate();
        return Mth.m_14036_(engaged && !infinite ? meter - (float) (elapsed * drainPerSecond) : meter, 0.0F, DeadEyeConstants.MAX_METER);
    }

    /**
     * The core only drains at the full rate after the meter would have reached zero. While the
     * meter lasts, the core loses meterSpent × CORE_USE_DRAIN_PER_TICK × rate. After that, it
     * loses drainRate per second. For example, with meter 4, drainRate 2 and 5 seconds elapsed,
     * meterSpent is 2 seconds, and the remaining 3 seconds cost the core a further 6.
     */
    public static float getCore() {
        if (!engaged || infinite) {
            return core;
        }
        double elapsed = Math.max(0.0D, (System.nanoTime() - lastMeterNanos) / 1_000_000_000.0D);
        float rate = currentDrainRate();
        float drainRate = meterRate * rate;
        // If the meter is already zero, no time is charged to it, and the whole elapsed span
        // drains the core directly at drainRate.
        double meterSpent = meter > 0.0F ? Math.min(elapsed, meter / drainRate) : 0.0D;
        double coreElapsed = Math.max(0.0D, elapsed - meterSpent);
        return Mth.m_14036_(core - (float) (meterSpent * DeadEyeConstants.CORE_USE_DRAIN_PER_TICK * rate) - (float) (coreElapsed * drainRate), 0.0F, DeadEyeConstants.MAX_CORE);
    }

    /**
     * The drain level rises by one for every USAGE_TICKS_PER_DRAIN_LEVEL usage ticks and is capped
     * by the min, so it always lies in 1..5. The drain sound and the HUD text read this level.
     */
    public static int getDrainLevel() {
        return 1 + (int) Math.min(4L, usageTicks / DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL);
    }

    public static DeadEyeTier getTier() {
        // The selected tier can be higher than the tier the hit count unlocks, so it is pulled
        // down into 1..unlocked. For example, selected 4 with tier 2 unlocked yields TIER_2. The
        // values() index is the tier number minus one.
        int clamped = Mth.m_14045_(selectedTier, 1, getUnlockedTier().getNumber());
        return DeadEyeTier.values()[clamped - 1];
    }

    public static DeadEyeTier getUnlockedTier() {
        return DeadEyeTier.fromHits(hits, tier2Hits, tier3Hits, tier4Hits);
    }

    public static int getTier2RequiredHits() {
        return tier2Hits;
    }

    public static int getTier3RequiredHits() {
        return tier3Hits;
    }

    public static int getTier4RequiredHits() {
        return tier4Hits;
    }

    /**
     * The multiplier is 5 when an integrated server exists, passes both of its checks, and the
     * mode is engaged or a volley is pending. In every other case it is 20, including when there
     * is no integrated server at all.
     */
    private static float currentDrainRate() {
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        return server != null && server.m_129792_() && !server.m_6992_() && (engaged || volleyPending) ? 5.0F : 20.0F;
    }

    public static long getUsageTicks() {
        return usageTicks;
    }

    /**
     * This needs access, engagement and some meter or core left according to the extrapolated
     * values. It can therefore turn false between syncs once both pools run out, before
     * onClientTick disengages.
     */
    public static boolean isActive() {
        return accessAllowed && engaged && (getMeter() > 0.0F || getCore() > 0.0F);
    }

    /**
     * Recoil stays suppressed while a volley is pending, even after the mode itself has stopped
     * being active.
     */
    public static boolean isRecoilSuppressed() {
        return accessAllowed && (isActive() || volleyPending);
    }

    public static boolean isHighlighted(Entity entity) {
        return accessAllowed && engaged && highlightedIds.contains(entity.m_19879_());
    }

    public static boolean isEagleEyeActive() {
        return accessAllowed && eagleActive;
    }

    public static boolean isQuickDrawCharging() {
        return quickDrawCharging;
    }

    /**
     * This handles the server's reply to a quick-draw request. Every reply first ends the charge
     * and stops its sound. A failure is shown on the action bar only when a charge was actually
     * running and the reason is non-blank and not "cancelled", with underscores turned into
     * spaces. A success selects hotbar slot 0..8 and, if acquire is set, marks targets under the
     * "Quickdraw" label, replacing any existing markers.
     */
    public static void handleQuickDrawResult(
            boolean success,
            int slot,
            boolean multiple,
            boolean acquire,
            String reason) {
        boolean wasCharging = quickDrawCharging;
        quickDrawCharging = false;
        quickDrawTicks = 0;
        quickDrawSlot = -1;
        clearQuickDrawOverlay();
        if (!success) {
            if (wasCharging && reason != null && !reason.isBlank() && !"cancelled".equals(reason)) {
                var player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    player.m_5661_(Component.m_237113_("Quickdraw: " + reason.replace('_', ' ')), true);
                }
            }
            return;
        }
        var minecraft = Minecraft.m_91087_();
        // Slots outside 0..8 are ignored, because only the nine hotbar slots can be selected here.
        if (minecraft.f_91074_ == null || slot < 0 || slot > 8) {
            return;
        }
        minecraft.f_91074_.m_150109_().f_35977_ = slot;
        if (OptionalIntegrations.isTaCZGun(minecraft.f_91074_.m_21205_())) {
            // The fast-draw range runs from the player's next tick through five ticks after that,
            // inclusive. checkFastDraw acts on each tick inside it.
            fastDrawStart = minecraft.f_91074_.f_19797_ + 1;
            fastDrawEnd = minecraft.f_91074_.f_19797_ + 6;
        }
        // The drain sound is stopped and then re-created, so the new sound instance starts from
        // the current drain level and sound set.
        clearDrainOverlay();
        updateDrainOverlay();
        if (acquire) {
            acquireTargets(multiple, true, "Quickdraw");
        }
    }

    /**
     * This is true only while the player's tick counter lies inside the fast-draw range, with both
     * ends inclusive.
     */
    public static boolean isQuickDrawFastDrawReady() {
        var player = Minecraft.m_91087_().f_91074_;
        return player != null && fastDrawStart >= 0 && player.f_19797_ >= fastDrawStart && player.f_19797_ <= fastDrawEnd;
    }

    /**
     * In scan mode, any other living entity within 128 blocks of the player's position qualifies,
     * comparing squared distances. Unlike refreshTargets, there is no cone test, line-of-sight
     * test or validity filter.
     */
    public static boolean isEagleHighlighted(Entity entity) {
        if (!accessAllowed || !eagleActive || !(entity instanceof LivingEntity) || !entity.m_6084_()) {
            return false;
        }
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null || entity == player) {
            return false;
        }
        double dx = entity.m_20185_() - player.m_20185_();
        double dy = entity.m_20186_() - player.m_20186_();
        double dz = entity.m_20189_() - player.m_20189_();
        return dx * dx + dy * dy + dz * dz <= 128.0D * 128.0D;
    }

    /**
     * This sends the marked points for a volley with the held gun and marks the volley pending. It
     * needs access, an active mode, no pending volley, at least one marker, a tier above 1, a
     * stack that passes isTaCZGun, and a gun id. A volley id is consumed before the gun-id check,
     * so a failed check still advances the counter. volleyPending blocks further volleys until
     * handleVolleyEnd.
     */
    public static boolean tryExecuteVolley() {
        var player = Minecraft.m_91087_().f_91074_;
        if (!accessAllowed || player == null || !isActive() || volleyPending || markers.isEmpty()
                || getTier() == DeadEyeTier.TIER_1) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        if (!OptionalIntegrations.isTaCZGun(stack)) {
            return false;
        }
        int volleyId = nextVolleyId();
        // Points are sent in marker order. The server's begin and shot replies refer back to them
        // by markerId.
        List<VolleyMarker> points = markers.stream().map(MarkerEntry::getPoint).toList();
        ResourceLocation gunId = TargetBlockUtil.gunId(stack);
        if (gunId == null) {
            return false;
        }
        NetworkHandler.sendExecuteVolley(volleyId, player.m_150109_().f_35977_, gunId, points);
        activeVolleyId = volleyId;
        volleyPending = true;
        volleyKind = VolleyKind.TACZ;
        return true;
    }

    /**
     * This works like tryExecuteVolley for the second gun integration and is called from the raw
     * key and mouse hooks. It also refuses while any screen is open. When a vehicle weapon is
     * present, it takes precedence over a handheld gun and sends the vehicle, seat and weapon
     * indices instead of a slot.
     */
    private static boolean tryExecuteSuperbVolley() {
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        var vehicleWeapon = player == null ? null : OptionalIntegrations.superbVehicleWeapon(player);
        boolean handheldSuperb = player != null && OptionalIntegrations.isSuperbGun(player.m_21205_());
        if (!accessAllowed || player == null || minecraft.f_91080_ != null || !isActive() || volleyPending
                || markers.isEmpty() || getTier() == DeadEyeTier.TIER_1
                || (!handheldSuperb && vehicleWeapon == null)) {
            return false;
        }
        int volleyId = nextVolleyId();
        List<VolleyMarker> points = markers.stream().map(MarkerEntry::getPoint).toList();
        if (vehicleWeapon != null) {
            NetworkHandler.sendExecuteSuperbVehicleVolley(
                    volleyId,
                    vehicleWeapon.vehicleId(),
                    vehicleWeapon.seatIndex(),
                    vehicleWeapon.weaponIndex(),
                    points);
            volleyKind = VolleyKind.SUPERB_VEHICLE;
        } else {
            ResourceLocation itemId = OptionalIntegrations.itemId(player.m_21205_());
            if (itemId == null) {
                return false;
            }
            NetworkHandler.sendExecuteSuperbVolley(
                    volleyId,
                    player.m_150109_().f_35977_,
                    itemId,
                    points);
            volleyKind = VolleyKind.SUPERB_WARFARE;
        }
        // The bridge's fire state is cleared only after one of the two packets has actually been
        // sent. The early return for a missing item id skips this step.
        SuperbBridge.clearNativeFireState();
        activeVolleyId = volleyId;
        volleyPending = true;
        return true;
    }

    /**
     * crossbowMode chooses between the crossbow path and the bow and trident paths. A crossbow
     * must pass CrossbowItem's static check on the stack. A bow or trident must be the item
     * currently in use, with a use count of at least 3 or 10 respectively. Any other held item
     * returns false before a volley id is taken.
     */
    public static boolean tryExecuteProjectileVolley(boolean crossbowMode) {
        var player = Minecraft.m_91087_().f_91074_;
        if (!accessAllowed || player == null || !isActive() || volleyPending || markers.isEmpty()
                || getTier() == DeadEyeTier.TIER_1) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        ProjectileVolleyPacket.ProjectileKind kind;
        if (stack.m_41720_() instanceof CrossbowItem && crossbowMode && CrossbowItem.m_40932_(stack)) {
            kind = ProjectileVolleyPacket.ProjectileKind.CROSSBOW;
        } else if (stack.m_41720_() instanceof BowItem && !crossbowMode && player.m_6117_()
                && player.m_21211_() == stack && player.m_21252_() >= 3) {
            kind = ProjectileVolleyPacket.ProjectileKind.BOW;
        } else if (stack.m_41720_() instanceof TridentItem && !crossbowMode && player.m_6117_()
                && player.m_21211_() == stack && player.m_21252_() >= 10) {
            kind = ProjectileVolleyPacket.ProjectileKind.TRIDENT;
        } else {
            return false;
        }
        int volleyId = nextVolleyId();
        NetworkHandler.sendExecuteProjectileVolley(
                volleyId,
                player.m_150109_().f_35977_,
                kind,
                markers.stream().map(MarkerEntry::getPoint).toList());
        activeVolleyId = volleyId;
        volleyPending = true;
        volleyKind = VolleyKind.VANILLA;
        if (!crossbowMode) {
            player.m_5810_();
        }
        return true;
    }

    /**
     * This applies a full state sync from the server and sanitizes the values first. Hits are at
     * least 0 and the tier lies in 1..4. A non-finite meter or core becomes 0 before clamping, and
     * the rate falls back to 0.1 unless it is finite and positive. lastMeterNanos is reset, so
     * extrapolation restarts from the synced numbers. The result is also copied into the player's
     * capability data and marked clean.
     */
    public static void handleSync(
            int hitsValue,
            int tierValue,
            float meterValue,
            float coreValue,
            long usageValue,
            boolean engagedValue,
            boolean infiniteValue,
            boolean accessAllowedValue,
            boolean ringValue,
            boolean quickDrawMultipleValue,
            boolean marstonValue,
            int tier2Value,
            int tier3Value,
            int tier4Value,
            float rateValue) {
        // The tier is read before any field changes, so the comparison below can detect a tier
        // change caused by this sync alone.
        DeadEyeTier previousTier = getTier();
        accessAllowed = accessAllowedValue;
        hits = Math.max(0, hitsValue);
        selectedTier = Mth.m_14045_(tierValue, 1, 4);
        meter = Mth.m_14036_(Float.isFinite(meterValue) ? meterValue : 0.0F, 0.0F, DeadEyeConstants.MAX_METER);
        core = Mth.m_14036_(Float.isFinite(coreValue) ? coreValue : 0.0F, 0.0F, DeadEyeConstants.MAX_CORE);
        usageTicks = Math.max(0L, usageValue);
        infinite = infiniteValue;
        ringHud = ringValue;
        quickDrawMultiple = quickDrawMultipleValue;
        // When the sound set changes, the running drain sound is stopped. The next
        // updateDrainOverlay call then creates one that uses the new set.
        boolean marstonChanged = marstonSound != marstonValue;
        marstonSound = marstonValue;
        if (marstonChanged) {
            clearDrainOverlay();
        }
        meterRatio = meter / DeadEyeConstants.MAX_METER;
        coreRatio = core / DeadEyeConstants.MAX_CORE;
        // The thresholds are forced to be strictly increasing. A sync of 0, 0, 0 becomes 1, 2, 3,
        // and a sync of 150, 100, 500 becomes 150, 151, 500.
        tier2Hits = Math.max(1, tier2Value);
        tier3Hits = Math.max(tier2Hits + 1, tier3Value);
        tier4Hits = Math.max(tier3Hits + 1, tier4Value);
        meterRate = Float.isFinite(rateValue) && rateValue > 0.0F ? rateValue : 0.1F;
        lastMeterNanos = System.nanoTime();

        // Markers and the aim snap were built under the previous tier's rules, so a tier change
        // drops both.
        if (getTier() != previousTier) {
            markers.clear();
            lastTargetKey = null;
            clearCameraSnap();
        }
        // Engagement is accepted only when access is allowed and some meter or core remains. Going
        // through `setEngaged` plays the start or end sound and cleans up on disengage.
        setEngaged(accessAllowed && engagedValue && (meter > 0.0F || core > 0.0F));
        // Losing access tears down every effect: scan mode, highlights, markers, any pending
        // volley, trails, gamma, both ambience sounds, and an open DeadEyeScreen.
        if (!accessAllowed) {
            eagleActive = false;
            eagleRemainingTicks = 0;
            eagleCooldownTicks = 0;
            eagleFlashTicks = 0;
            highlightedIds = Set.of();
            lastTargetKey = null;
            markers.clear();
            volleyPending = false;
            activeVolleyId = -1;
            clearCameraSnap();
            clearTrails();
            trailHoverName = null;
            restoreGamma();
            clearDrainOverlay();
            clearEagleOverlay();
            var screenMinecraft = Minecraft.m_91087_();
            if (screenMinecraft.f_91080_ instanceof DeadEyeScreen) {
                screenMinecraft.m_91152_(null);
            }
        }

        var player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            DeadEyeProvider.ifPresent(player, data -> {
                data.setHits(hits);
                data.setSelectedTier(selectedTier);
                data.setMeter(meter);
                data.setCore(core);
                data.setUsageTicks(usageTicks);
                data.setActive(engaged);
                data.setDeadEyeInfinite(infinite);
                data.setMarstonSound(marstonSound);
                data.clearDirty();
            });
        }
    }

    /**
     * The flash is started only while access is allowed. It lasts 1150 units on the Util clock,
     * and drawFlash reads the same clock.
     */
    public static void handleLevelUp(int tier) {
        if (accessAllowed) {
            levelUpUntil = Util.m_137550_() + 1150L;
        }
    }

    /**
     * This mirrors the scan-mode state from the server. Without access, all scan state is cleared
     * whatever the arguments say. Otherwise the counters are floored at 0 and the duration at 1,
     * and a rejected pulse starts the flash countdown and plays AMBIENCE2.
     */
    public static void handleEagleState(boolean active, int remainingTicks, int cooldownTicks, int durationTicks, boolean infiniteEagle, boolean rejectedPulse) {
        if (!accessAllowed) {
            eagleActive = false;
            eagleRemainingTicks = 0;
            eagleCooldownTicks = 0;
            eagleFlashTicks = 0;
            clearEagleOverlay();
            trailHoverName = null;
            return;
        }
        boolean becameActive = active && !eagleActive;
        eagleActive = active;
        // On a fresh activation, cached line-of-sight results are dropped, so every trail is
        // re-traced under the shorter scan-mode interval instead of keeping an 80-tick result.
        if (becameActive) {
            trailBlockCache.clear();
        }
        eagleRemainingTicks = Math.max(0, remainingTicks);
        eagleCooldownTicks = Math.max(0, cooldownTicks);
        eagleDurationTicks = Math.max(1, durationTicks);
        eagleInfinite = infiniteEagle;
        if (rejectedPulse) {
            eagleFlashTicks = DeadEyeConstants.EAGLE_EYE_REJECT_FLASH_TICKS;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(ModSounds.AMBIENCE2.get(), 1.0F));
        }
        if (!eagleActive) {
            clearEagleOverlay();
            trailHoverName = null;
        }
    }

    /**
     * The server lists the markers it will actually shoot. Local markers that are not listed are
     * removed, and an empty list ends the pending state at once. The listed ids then seed the
     * camera snap in the server's order.
     */
    public static void handleVolleyBegin(int volleyId, int[] markerIds) {
        if (volleyId != activeVolleyId) {
            return;
        }
        Set<Integer> ids = new HashSet<>();
        for (int id : markerIds) {
            ids.add(id);
        }
        markers.removeIf(entry -> !ids.contains(entry.getPoint().markerId()));
        volleyPending = !ids.isEmpty();
        registerVolleyTargets(markerIds);
    }

    /**
     * This removes the marker that was just shot and plays local feedback that depends on the
     * volley kind. The VANILLA kind gets no extra feedback here.
     */
    public static void handleVolleyShot(int volleyId, int markerId) {
        if (volleyId != activeVolleyId) {
            return;
        }
        markers.removeIf(entry -> entry.getPoint().markerId() == markerId);
        if (volleyKind == VolleyKind.TACZ && OptionalIntegrations.isTaCZLoaded()) {
            TargetBlockUtil.playLocalShotFeedback(Minecraft.m_91087_().f_91074_);
        } else if (volleyKind == VolleyKind.SUPERB_WARFARE && Minecraft.m_91087_().f_91074_ != null) {
            SuperbBridge.playGunShotSound(Minecraft.m_91087_().f_91074_);
        } else if (volleyKind == VolleyKind.SUPERB_VEHICLE && Minecraft.m_91087_().f_91074_ != null) {
            SuperbBridge.playVehicleShotSound(Minecraft.m_91087_().f_91074_);
        }
    }

    /**
     * This accepts the end of the active volley, or any end while no volley is tracked (-1). The
     * completion reasons and "cancelled" stay silent, and any other non-blank reason goes to the
     * action bar. The camera snap survives only a complete, completed or completed_partial end, so
     * the turn through the shot points can finish.
     */
    public static void handleVolleyEnd(int volleyId, String reason) {
        if (volleyId != activeVolleyId && activeVolleyId != -1) {
            return;
        }
        markers.clear();
        volleyPending = false;
        activeVolleyId = -1;
        volleyKind = VolleyKind.NONE;
        if (reason != null && !reason.isBlank() && !"complete".equals(reason) && !"completed".equals(reason)
                && !"completed_partial".equals(reason) && !"cancelled".equals(reason)) {
            var player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                player.m_5661_(Component.m_237113_("Dead Eye: " + reason.replace('_', ' ')), true);
            }
        }
        if (!"complete".equals(reason) && !"completed".equals(reason) && !"completed_partial".equals(reason)) {
            clearCameraSnap();
        }
    }

    /**
     * This is the per-tick driver and runs at the end phase. Quick draw and fast draw advance
     * first, then the cached ring ratios refresh, trails update every 4 ticks in scan mode or
     * every 10 otherwise, markers are rechecked and highlights recomputed. Keys are read after
     * that, so key handling sees this tick's targets. The tail disengages on depletion and keeps
     * gamma and the ambience sounds in step with the current state.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        // With no player present, everything resets on each tick. This also covers leaving a world
        // without a logout event.
        if (player == null) {
            reset();
            return;
        }
        if (!accessAllowed) {
            // Queued presses are consumed while access is denied so they do not fire all at once
            // when it is allowed.
            while (TOGGLE_KEY.m_90859_()) {
                // Drain queued presses while access is denied.
            }
            while (VEHICLE_EAGLE_KEY.m_90859_()) {
                // Drain queued presses while access is denied.
            }
            while (INFO_KEY.m_90859_()) {
                // Drain queued presses while access is denied.
            }
            if (engaged) {
                setEngaged(false);
            }
            eagleActive = false;
            highlightedIds = Set.of();
            markers.clear();
            clearCameraSnap();
            clearTrails();
            trailHoverName = null;
            restoreGamma();
            clearDrainOverlay();
            clearEagleOverlay();
            stopQuickDraw(false);
            // Hold states are still recorded while access is denied. A key that is already down
            // when access returns is then not treated as a fresh hold.
            toggleHeld = TOGGLE_KEY.m_90857_();
            toggleHeldTicks = 0;
            toggleFired = false;
            eagleToggleHeld = VEHICLE_EAGLE_KEY.m_90857_() && Screen.m_96637_();
            return;
        }

        tickCounter++;
        updateQuickDraw(player);
        checkFastDraw(player);
        meterRatio = getMeter() / DeadEyeConstants.MAX_METER;
        coreRatio = getCore() / DeadEyeConstants.MAX_CORE;
        // Trail sampling runs every 4 ticks in scan mode and every 10 otherwise, so trails keep
        // building in the background at a lower rate.
        int trailTickInterval = eagleActive ? 4 : 10;
        if (tickCounter % trailTickInterval == 0) {
            updateTrails(minecraft.f_91073_, player);
        }
        updateMarkers(minecraft.f_91073_);
        if (isActive()) {
            refreshTargets(minecraft.f_91063_.m_109153_(), 1.0F);
        } else {
            highlightedIds = Set.of();
        }
        if (eagleFlashTicks > 0) {
            eagleFlashTicks--;
        }
        // A control chord on the eagle key arms eagleToggleHeld, and while it is armed the plain
        // toggle key is drained and its gesture reset. Releasing the eagle key sends a single
        // toggle request, and only if the player has a vehicle weapon.
        boolean suppressToggleKey = false;
        while (VEHICLE_EAGLE_KEY.m_90859_()) {
            // Drain queued presses; the hold state is read below.
        }
        boolean vehicleEagleHeld = VEHICLE_EAGLE_KEY.m_90857_();
        boolean eagleChordHeld = vehicleEagleHeld && Screen.m_96637_();
        if (!eagleToggleHeld && eagleChordHeld) {
            eagleToggleHeld = true;
        }
        if (eagleToggleHeld) {
            suppressToggleKey = true;
            if (!vehicleEagleHeld) {
                eagleToggleHeld = false;
                if (OptionalIntegrations.hasSuperbVehicleWeapon(player)) {
                    NetworkHandler.sendEagleToggle(!eagleActive);
                }
            }
        }
        if (suppressToggleKey) {
            while (TOGGLE_KEY.m_90859_()) {
                // Drain queued toggle presses while the eagle key is held.
            }
            toggleHeld = false;
            toggleHeldTicks = 0;
            toggleFired = false;
        } else {
            updateToggleKey(player, minecraft);
        }
        while (INFO_KEY.m_90859_()) {
            openDeadEyeScreen();
        }
        // When both pools are empty while engaged and not infinite, the baseline is set to zero,
        // the clock is reset so extrapolation stops, and the mode is disengaged locally without
        // waiting for the server.
        if (engaged && !infinite && getMeter() <= 0.0F && getCore() <= 0.0F) {
            meter = 0.0F;
            core = 0.0F;
            lastMeterNanos = System.nanoTime();
            setEngaged(false);
        }
        // Gamma and drain sound are applied only while the quick draw is not charging. When the
        // mode is inactive they are always undone.
        if (isActive() && !quickDrawCharging) {
            applyGamma();
            updateDrainOverlay();
        } else if (!isActive()) {
            highlightedIds = Set.of();
            restoreGamma();
            clearDrainOverlay();
        }
        if (eagleActive) {
            showEagleOverlay();
        } else {
            clearEagleOverlay();
        }
    }

    /**
     * This begins charging toward a switch to the given slot. Markers are cleared, the charge
     * sound starts at the current drain level, and the server is told with sendQuickDraw(true,
     * slot). The outcome arrives in handleQuickDrawResult. A second call while already charging
     * does nothing.
     */
    private static void startQuickDraw(int slot) {
        if (quickDrawCharging) {
            return;
        }
        quickDrawCharging = true;
        quickDrawTicks = 0;
        quickDrawSlot = slot;
        fastDrawStart = -1;
        fastDrawEnd = -1;
        markers.clear();
        clearQuickDrawOverlay();
        quickDrawOverlay = new QuickDrawChargeSound(marstonSound, getDrainLevel());
        Minecraft.m_91087_().m_91106_().m_120367_(quickDrawOverlay);
        NetworkHandler.sendQuickDraw(true, slot);
    }

    /**
     * This counts charge ticks for the vignette fade. A dead player, any open screen, or a slot
     * outside 0..8 cancels the charge.
     */
    private static void updateQuickDraw(LocalPlayer player) {
        if (!quickDrawCharging) {
            return;
        }
        if (!player.m_6084_() || Minecraft.m_91087_().f_91080_ != null || quickDrawSlot < 0 || quickDrawSlot > 8) {
            stopQuickDraw(false);
        } else {
            quickDrawTicks++;
        }
    }

    /**
     * The range closes once the player's tick passes fastDrawEnd or the held item is no longer a
     * gun. Until then, finishQuickDraw is called on every tick from fastDrawStart onward, not just
     * once.
     */
    private static void checkFastDraw(LocalPlayer player) {
        if (fastDrawStart < 0) {
            return;
        }
        if (player.f_19797_ > fastDrawEnd || !OptionalIntegrations.isTaCZGun(player.m_21205_())) {
            fastDrawStart = -1;
            fastDrawEnd = -1;
        } else if (player.f_19797_ >= fastDrawStart) {
            TargetBlockUtil.finishQuickDraw(player);
        }
    }

    /**
     * The toggle key is read as a physical hold, not as a count of presses. Holding it for
     * QUICK_DRAW_DELAY (10) ticks with a usable slot starts a quick draw, and releasing it cancels
     * any charge still running. A shorter tap disengages an active mode, or else turns scan mode
     * off, or else engages when a supported weapon is in the main hand with meter, core or
     * infinite mode, or else turns scan mode on if neither hand holds a supported weapon. Any open
     * screen resets the gesture.
     */
    private static void updateToggleKey(LocalPlayer player, Minecraft minecraft) {
        while (TOGGLE_KEY.m_90859_()) {
            // Drain queued key presses, handled below as one physical hold.
        }
        boolean held = TOGGLE_KEY.m_90857_();
        if (minecraft.f_91080_ != null) {
            toggleHeld = held;
            toggleHeldTicks = 0;
            toggleFired = false;
            return;
        }
        if (held) {
            if (!toggleHeld) {
                toggleHeld = true;
                toggleHeldTicks = 0;
                toggleFired = false;
            }
            toggleHeldTicks++;
            if (!toggleFired && toggleHeldTicks >= QUICK_DRAW_DELAY) {
                // The slot search is retried on every held tick until it succeeds, because
                // toggleFired stays false until a slot is found.
                int slot = findQuickDrawSlot(player);
                if (slot >= 0) {
                    toggleFired = true;
                    startQuickDraw(slot);
                }
            }
            return;
        }
        if (!toggleHeld) {
            return;
        }
        toggleHeld = false;
        toggleHeldTicks = 0;
        if (toggleFired) {
            toggleFired = false;
            if (quickDrawCharging) {
                stopQuickDraw(false);
            }
            return;
        }
        // Disengaging is applied locally at once and also sent. Engaging only sends the request
        // and waits for handleSync to report the result.
        if (isActive()) {
            setEngaged(false);
            NetworkHandler.sendToggle(false);
        } else if (eagleActive) {
            NetworkHandler.sendEagleToggle(false);
        } else if ((infinite || getMeter() > 0.0F || getCore() > 0.0F) && isUsingSupportedWeapon(player)) {
            NetworkHandler.sendToggle(true);
        } else if (!isUsingSupportedWeapon(player) && !isSupportedWeapon(player.m_21206_())) {
            NetworkHandler.sendEagleToggle(true);
        }
    }

    /**
     * Quick draw applies only from an idle state: the mode, scan mode and charge are all off,
     * neither hand holds a supported weapon, and some meter, core or infinite mode remains. In
     * every other case the result is -1.
     */
    private static int findQuickDrawSlot(LocalPlayer player) {
        if (isActive() || eagleActive || quickDrawCharging || isUsingSupportedWeapon(player)
                || isSupportedWeapon(player.m_21206_())
                || (!infinite && getMeter() <= 0.0F && getCore() <= 0.0F)) {
            return -1;
        }
        return findSwitchSlot(player);
    }

    /**
     * This cancels a running charge and tells the server with slot 0. With eagle set, it also asks
     * the server to turn scan mode on. It does nothing when no charge is running.
     */
    private static void stopQuickDraw(boolean eagle) {
        if (!quickDrawCharging) {
            return;
        }
        quickDrawCharging = false;
        quickDrawTicks = 0;
        quickDrawSlot = -1;
        clearQuickDrawOverlay();
        NetworkHandler.sendQuickDraw(false, 0);
        if (eagle) {
            NetworkHandler.sendEagleToggle(true);
        }
    }

    /**
     * This returns the lowest hotbar slot, other than the selected one, that holds a gun from
     * either integration, or -1 if there is none. For example, with slot 2 selected and guns in
     * slots 2 and 5, it returns 5.
     */
    private static int findSwitchSlot(LocalPlayer player) {
        int current = player.m_150109_().f_35977_;
        for (int slot = 0; slot < 9; slot++) {
            if (slot == current) {
                continue;
            }
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (OptionalIntegrations.isTaCZGun(stack) || OptionalIntegrations.isSuperbGun(stack)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * This registers living entities that join a client level for trail scanning. A change of
     * level clears the list and the cursor. A re-join replaces the earlier entry. At 512 entries,
     * the earliest registered entry is dropped together with its history and cached line-of-sight
     * result.
     */
    @SubscribeEvent
    public static void onTrailEntityJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() || !(event.getLevel() instanceof ClientLevel level)
                || !(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        if (trailLevel != level) {
            trailEntities.clear();
            trailLevel = level;
            trailCursor = 0;
        }
        UUID entityUuid = entity.m_20148_();
        trailEntities.removeIf(trail -> trail.entityUuid.equals(entityUuid));
        if (trailEntities.size() >= MAX_TRAIL_ENTITIES) {
            TrailEntity oldest = trailEntities.remove(0);
            trailHistories.remove(oldest.entityUuid);
            trailBlockCache.remove(oldest.entityUuid);
        }
        trailEntities.add(new TrailEntity(entity.m_19879_(), entityUuid));
    }

    /**
     * This unregisters the entity and its cached line-of-sight result. Its trail history is left
     * in place until pruning or eviction removes it. The cursor is pulled back to 0 if the list
     * has shrunk below it.
     */
    @SubscribeEvent
    public static void onTrailEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        trailEntities.removeIf(trail -> trail.entityUuid.equals(entity.m_20148_()));
        trailBlockCache.remove(entity.m_20148_());
        if (trailCursor >= trailEntities.size()) {
            trailCursor = 0;
        }
    }

    /**
     * This runs first among key handlers. Each branch acts only on a press and returns once an
     * action succeeds, so one press triggers at most one of superb volley, legend mark or mark. A
     * raw control+Tab opens the screen whenever access is allowed, even if a mark or volley branch
     * was tried first and failed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRawKey(InputEvent.Key key) {
        if (key.getAction() == InputConstants.PRESS
                && SuperbBridge.matchesKey(key.getKey(), key.getScanCode())
                && tryExecuteSuperbVolley()) {
            return;
        }
        if (key.getAction() == InputConstants.PRESS && LEGEND_MARK_KEY.m_90832_(key.getKey(), key.getScanCode()) && tryLegendMark()) {
            return;
        }
        if (key.getAction() == InputConstants.PRESS && MARK_KEY.m_90832_(key.getKey(), key.getScanCode()) && tryMarkTarget()) {
            return;
        }
        if (accessAllowed && key.getAction() == InputConstants.PRESS
                && key.getKey() == InputConstants.KEY_TAB
                && (key.getModifiers() & InputConstants.MOD_CONTROL) != 0) {
            openDeadEyeScreen();
        }
    }

    /**
     * This uses the same order as onRawKey. A successful action cancels the mouse event so the
     * game does not also handle the click, while a failed attempt lets the click through.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre pre) {
        if (pre.getAction() == InputConstants.PRESS
                && SuperbBridge.matchesMouse(pre.getButton())
                && tryExecuteSuperbVolley()) {
            pre.setCanceled(true);
            return;
        }
        if (pre.getAction() != InputConstants.PRESS) {
            return;
        }
        if (LEGEND_MARK_KEY.m_90830_(pre.getButton()) && tryLegendMark()) {
            pre.setCanceled(true);
            return;
        }
        if (MARK_KEY.m_90830_(pre.getButton()) && tryMarkTarget()) {
            pre.setCanceled(true);
        }
    }

    /**
     * Manual marking needs no open screen, tier 3 or higher, an active mode and no pending volley.
     * It never uses the tracking de-duplication.
     */
    private static boolean tryMarkTarget() {
        return Minecraft.m_91087_().f_91080_ == null
                && getTier().getNumber() >= 3
                && isActive()
                && !volleyPending
                && tryMarkAimTarget(false);
    }

    /**
     * Tier 4 only. Existing markers are kept. With quickDrawMultiple set it adds up to three
     * distinct targets; otherwise it places three marks on the single best target.
     */
    private static boolean tryLegendMark() {
        return Minecraft.m_91087_().f_91080_ == null
                && getTier() == DeadEyeTier.TIER_4
                && isActive()
                && !volleyPending
                && acquireTargets(quickDrawMultiple, false, "Legend");
    }

    /**
     * This runs at the lowest priority, so the stored value is the field of view after every other
     * handler has changed it. Non-finite or non-positive values are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void captureActualFov(ViewportEvent.ComputeFov event) {
        if (Double.isFinite(event.getFOV()) && event.getFOV() > 0.0D) {
            actualFov = event.getFOV();
        }
    }

    /**
     * This turns the player toward each aim waypoint in turn, spending 150 ms on each leg. The
     * angle is written to the player, to the previous-rotation fields and to the camera event, so
     * the frame does not interpolate back toward the old view. A waypoint that cannot be resolved,
     * or that sits at the eye, is skipped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void applyFirstPersonCameraSnap(ViewportEvent.ComputeCameraAngles event) {
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        if (!accessAllowed || player == null || aimWaypoints.isEmpty()
                || !minecraft.f_91066_.m_92176_().m_90612_()
                || event.getCamera().m_90592_() != player) {
            // The snap is cleared only when access is denied, the player is gone, or the
            // camera-type check fails. Other cases, such as a different camera entity, just skip
            // this frame and keep the waypoints.
            if (!accessAllowed || player == null || !minecraft.f_91066_.m_92176_().m_90612_()) {
                clearCameraSnap();
            }
            return;
        }
        // waypointIndex is always within the list here, because advanceCameraSnap clears the list
        // once the index passes its end.
        var target = aimWaypoints.get(waypointIndex).resolve(minecraft.f_91073_);
        if (target == null) {
            advanceCameraSnap(player);
            return;
        }
        var eye = player.m_20299_((float) event.getPartialTick());
        var delta = target.m_82546_(eye);
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        if (delta.m_82556_() < 1.0E-8D) {
            advanceCameraSnap(player);
            return;
        }
        // Yaw comes from the horizontal direction: atan2(dz, dx) minus 90, then wrapped. A target
        // straight along +z gives 0. Pitch is the negative elevation, so a target 1 up and 1 ahead
        // gives -45.
        float targetYaw = Mth.m_14177_((float) (Math.toDegrees(Math.atan2(delta.f_82481_, delta.f_82479_)) - 90.0D));
        float targetPitch = Mth.m_14036_(Mth.m_14177_((float) -Math.toDegrees(Math.atan2(delta.f_82480_, horizontal))), -90.0F, 90.0F);
        // progress reaches 1 after 150 ms. The quadratic ease in and out maps 0.25 to 0.125, 0.5
        // to 0.5 and 0.75 to 0.875.
        float progress = Mth.m_14036_((float) ((System.nanoTime() - waypointStartNanos) / 1_000_000.0D / 150.0D), 0.0F, 1.0F);
        float eased = progress < 0.5F ? 2.0F * progress * progress : 1.0F - (float) Math.pow(-2.0F * progress + 2.0F, 2.0D) / 2.0F;
        // Yaw moves by the wrapped difference, so it takes the short way round: from 170 to -170
        // it moves +20 degrees, not -340. Pitch interpolates directly, because it is already
        // limited to -90..90.
        float yaw = waypointStartYaw + Mth.m_14177_(targetYaw - waypointStartYaw) * eased;
        float pitch = Mth.m_14179_(eased, waypointStartPitch, targetPitch);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        event.setYaw(yaw);
        event.setPitch(pitch);
        // Once the leg finishes, the next waypoint starts from the angles just written.
        if (progress >= 1.0F) {
            advanceCameraSnap(player);
        }
    }

    /**
     * This runs once per frame at the AFTER_PARTICLES stage. At tier 2, while engaged with no
     * volley pending, whatever the crosshair rests on is marked automatically, de-duplicated
     * through lastTargetKey. It then draws trails in scan mode and projects markers to the screen
     * for onRenderGui to draw.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (!accessAllowed) {
            highlightedIds = Set.of();
            trailHoverName = null;
            return;
        }
        boolean engagedNow = engaged;
        if (!engagedNow && !eagleActive && markers.isEmpty()) {
            lastTargetKey = null;
            trailHoverName = null;
            return;
        }
        if (engagedNow) {
            if (getTier() == DeadEyeTier.TIER_2 && !volleyPending) {
                tryMarkAimTarget(true);
            } else {
                lastTargetKey = null;
            }
        } else {
            lastTargetKey = null;
        }
        if (eagleActive) {
            drawTrails(event.getPoseStack(), event.getCamera());
        } else {
            trailHoverName = null;
        }
        projectMarkers(event);
    }

    /**
     * The overlay is drawn in layers: the orange vignette (full while engaged, eased in while
     * charging), the scan-mode tint, the marker ticks, the trail name under the crosshair, the HUD
     * and the level-up flash. Drawing is skipped without access, without a player, or while the
     * options flag read below is set.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        var minecraft = Minecraft.m_91087_();
        if (!accessAllowed || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        if (engaged) {
            drawDeadEyeVignette(graphics, width, height, 1.0F);
        } else if (quickDrawCharging) {
            // The charge fades in over 50 ticks using a smoothstep curve. At 25 ticks the progress
            // 0.5 gives 0.5, and at 10 ticks the progress 0.2 gives 0.104.
            float quickDrawProgress = Mth.m_14036_(quickDrawTicks / 50.0F, 0.0F, 1.0F);
            drawDeadEyeVignette(graphics, width, height, quickDrawProgress * quickDrawProgress * (3.0F - 2.0F * quickDrawProgress));
        }
        if (eagleActive || eagleFlashTicks > 0) {
            drawEagleVignette(graphics, width, height);
        }
        drawMarkerTicks(graphics, width, height);
        if (eagleActive && trailHoverName != null) {
            graphics.m_280137_(minecraft.f_91062_, "Trail: " + trailHoverName, width / 2, height / 2 + 14, 0xFF72C7FF);
        }
        drawHud(graphics, width, height);
        drawFlash(graphics, width, height);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    /**
     * Only a real change plays the start or end sound. A disengage also clears highlights, gamma
     * and the drain sound, but it keeps the markers while a volley is pending, because the server
     * may still fire at them.
     */
    private static void setEngaged(boolean engagedValue) {
        boolean changed = engaged != engagedValue;
        engaged = engagedValue;
        if (changed && engagedValue) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    marstonSound ? ModSounds.MARSTON_START.get() : ModSounds.MORGAN_START.get(), 1.0F));
        }
        if (changed && !engagedValue) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                    marstonSound ? ModSounds.MARSTON_END.get() : ModSounds.END.get(), 1.0F));
            highlightedIds = Set.of();
            lastTargetKey = null;
            restoreGamma();
            clearDrainOverlay();
            if (!volleyPending) {
                markers.clear();
            }
        }
    }

    /**
     * This restores every field to its fresh-session value, including the tier thresholds and the
     * rate. It also drops the trail entity list and its level, which clearTrails alone leaves in
     * place.
     */
    private static void reset() {
        engaged = false;
        hits = 0;
        selectedTier = 1;
        meter = DeadEyeConstants.MAX_METER;
        core = DeadEyeConstants.MAX_CORE;
        usageTicks = 0L;
        accessAllowed = false;
        ringHud = false;
        quickDrawMultiple = false;
        marstonSound = false;
        meterRatio = 1.0F;
        coreRatio = 1.0F;
        tier2Hits = 150;
        tier3Hits = 300;
        tier4Hits = 450;
        meterRate = 0.1F;
        infinite = false;
        volleyKind = VolleyKind.NONE;
        lastMeterNanos = System.nanoTime();
        highlightedIds = Set.of();
        lastTargetKey = null;
        markers.clear();
        volleyPending = false;
        activeVolleyId = -1;
        eagleActive = false;
        eagleRemainingTicks = 0;
        eagleCooldownTicks = 0;
        eagleDurationTicks = DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
        eagleInfinite = false;
        eagleFlashTicks = 0;
        clearTrails();
        trailEntities.clear();
        trailLevel = null;
        trailHoverName = null;
        clearCameraSnap();
        quickDrawCharging = false;
        quickDrawTicks = 0;
        quickDrawSlot = -1;
        fastDrawStart = -1;
        fastDrawEnd = -1;
        toggleHeld = false;
        toggleHeldTicks = 0;
        toggleFired = false;
        eagleToggleHeld = false;
        clearQuickDrawOverlay();
        clearEagleOverlay();
        clearDrainOverlay();
        restoreGamma();
    }

    /**
     * The screen opens only if it is not already the current screen, so repeated presses do not
     * stack copies.
     */
    private static void openDeadEyeScreen() {
        var minecraft = Minecraft.m_91087_();
        if (accessAllowed && minecraft.f_91074_ != null && !(minecraft.f_91080_ instanceof DeadEyeScreen)) {
            minecraft.m_91152_(new DeadEyeScreen());
        }
    }

    /**
     * This builds waypoints from markers in markerIds order, skipping ids that have no local
     * marker. Each waypoint's fallback is the marker's last hit point, which is null if the marker
     * was not visible on the last check.
     */
    private static void registerVolleyTargets(int[] markerIds) {
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        // The aim snap is built only with access allowed, a player present, the camera-type check
        // passing and at least one marker id.
        if (!accessAllowed || player == null || markerIds.length == 0
                || !minecraft.f_91066_.m_92176_().m_90612_()) {
            clearCameraSnap();
            return;
        }
        List<AimWaypoint> waypoints = new ArrayList<>(markerIds.length);
        for (int markerId : markerIds) {
            markers.stream()
                    .filter(entry -> entry.getPoint().markerId() == markerId)
                    .findFirst()
                    .ifPresent(entry -> waypoints.add(new AimWaypoint(entry.getPoint(), entry.getHitPoint())));
        }
        if (waypoints.isEmpty()) {
            clearCameraSnap();
            return;
        }
        // The snap starts at once from the player's current view angles.
        aimWaypoints = List.copyOf(waypoints);
        waypointIndex = 0;
        waypointStartNanos = System.nanoTime();
        waypointStartYaw = player.m_146908_();
        waypointStartPitch = player.m_146909_();
    }

    /**
     * This moves the snap to the next waypoint, starting from the current angles, and clears the
     * snap once the last waypoint is passed.
     */
    private static void advanceCameraSnap(LocalPlayer player) {
        waypointIndex++;
        if (waypointIndex >= aimWaypoints.size()) {
            clearCameraSnap();
            return;
        }
        waypointStartNanos = System.nanoTime();
        waypointStartYaw = player.m_146908_();
        waypointStartPitch = player.m_146909_();
    }

    private static void clearCameraSnap() {
        aimWaypoints = List.of();
        waypointIndex = 0;
        waypointStartNanos = 0L;
    }

    /**
     * This recomputes highlightedIds. An entity is included when it lies in the player's box grown
     * by 96, passes isValidTarget, has its box centre within the field-of-view cone seen from the
     * camera, and has a clear line of sight from the player's eye. The set is emptied whenever no
     * supported weapon is in use.
     */
    private static void refreshTargets(net.minecraft.client.Camera camera, float partial) {
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        var level = minecraft.f_91073_;
        if (player == null || level == null || !isUsingSupportedWeapon(player)) {
            highlightedIds = Set.of();
            return;
        }

        Vec3 eye = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        Vec3 dir = new Vec3(look.x(), look.y(), look.z()).m_82541_();
        Vec3 origin = player.m_20299_(partial);
        // The cone is the cosine of half the field of view, which is first limited to 1..179. A
        // field of view of 70 gives cos 35° ≈ 0.819, so a target qualifies when the dot product of
        // the look direction and the target direction is at least 0.819.
        double cone = Math.cos(Math.toRadians(Mth.m_14008_(actualFov, 1.0D, 179.0D) * 0.5D));

        AABB search = player.m_20191_().m_82400_(HIGHLIGHT_SCAN_RANGE);
        Set<Integer> next = new HashSet<>();
        for (LivingEntity target : level.m_6443_(LivingEntity.class, search,
                test -> isValidTarget(player, test))) {
            Vec3 center = target.m_20191_().m_82399_();
            Vec3 toTarget = center.m_82546_(eye);
            double lengthSq = toTarget.m_82556_();
            // The box search reaches farther toward its corners, so centres beyond 96 blocks are
            // dropped here. So is a centre that coincides with the eye, whose direction would not
            // normalise.
            if (lengthSq > HIGHLIGHT_SCAN_RANGE * HIGHLIGHT_SCAN_RANGE || lengthSq < 1.0E-6D) {
                continue;
            }
            if (dir.m_82526_(toTarget.m_82541_()) < cone) {
                continue;
            }
            if (hasClearLineOfSight(level, origin, center, null)) {
                next.add(target.m_19879_());
            }
        }
        highlightedIds = Set.copyOf(next);
    }

    /**
     * This marks the targets closest to the crosshair. Candidates are highlighted entities and,
     * when the integration is loaded, visible target blocks, sorted by angularScore and then by
     * squared distance. It returns true only if a marker was added. With clearExisting set, the
     * markers are emptied even when nothing is found.
     */
    private static boolean acquireTargets(boolean allowThree, boolean clearExisting, String sourceName) {
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        var level = minecraft.f_91073_;
        if (player == null || level == null || !isActive()) {
            return false;
        }

        net.minecraft.client.Camera camera = minecraft.f_91063_.m_109153_();
        // Refreshing first makes the highlight filter below match the current camera, instead of
        // the state from the last tick.
        refreshTargets(camera, 1.0F);
        Vec3 eye = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        Vec3 dir = new Vec3(look.x(), look.y(), look.z()).m_82541_();
        AABB search = player.m_20191_().m_82400_(HIGHLIGHT_SCAN_RANGE);
        List<TargetCandidate> candidates = new ArrayList<>();

        for (var target : level.m_6443_(LivingEntity.class, search,
                candidate -> highlightedIds.contains(candidate.m_19879_()))) {
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(eye);
            double forward = toTarget.m_82526_(dir);
            if (forward <= 0.0D) {
                continue;
            }
            double lengthSq = toTarget.m_82556_();
            // angularScore is the squared tangent of the angle between the look direction and the
            // target: perpendicular² divided by forward². A target 1 block off-axis and 10 ahead
            // scores 0.01. Anything at or behind the camera plane is skipped.
            double angular = Math.max(0.0D, lengthSq - forward * forward) / Math.max(1.0E-6D, forward * forward);
            candidates.add(TargetCandidate.forEntity(target, angular, lengthSq));
        }

        if (OptionalIntegrations.isTaCZLoaded()) {
            List<BlockPos> blocks = new ArrayList<>();
            TargetBlockUtil.collectActiveTargets(
                    level,
                    player.m_20183_(),
                    Mth.m_14165_(HIGHLIGHT_SCAN_RANGE),
                    blocks);
            double cone = Math.cos(Math.toRadians(Mth.m_14008_(actualFov, 1.0D, 179.0D) * 0.5D));
            for (BlockPos pos : blocks) {
                // The random source is seeded from the block position, so each block gets a
                // repeatable sample point for ranking.
                BlockHitResult hit = TargetBlockUtil.visibleTargetHit(
                        level,
                        player,
                        pos,
                        RandomSource.m_216335_(pos.m_121878_()));
                if (hit == null) {
                    continue;
                }
                Vec3 toTarget = hit.m_82450_().m_82546_(eye);
                double lengthSq = toTarget.m_82556_();
                double forward = toTarget.m_82526_(dir);
                if (forward <= 0.0D || lengthSq > HIGHLIGHT_SCAN_RANGE * HIGHLIGHT_SCAN_RANGE
                        || dir.m_82526_(toTarget.m_82541_()) < cone) {
                    continue;
                }
                double angular = Math.max(0.0D, lengthSq - forward * forward) / Math.max(1.0E-6D, forward * forward);
                candidates.add(TargetCandidate.forBlock(pos, angular, lengthSq));
            }
        }
        candidates.sort(Comparator
                .comparingDouble(TargetCandidate::angularScore)
                .thenComparingDouble(TargetCandidate::distanceSquared));

        if (clearExisting) {
            markers.clear();
        }
        if (candidates.isEmpty()) {
            player.m_5661_(Component.m_237113_(sourceName + ": no visible target near the crosshair"), true);
            return false;
        }
        int before = markers.size();
        // allowThree adds up to three different candidates, counting only those actually added.
        // Otherwise three marks go on the single best candidate. Both paths stop at MAX_MARKERS.
        if (allowThree) {
            int accepted = 0;
            for (TargetCandidate candidate : candidates) {
                if (accepted >= 3 || markers.size() >= DeadEyeConstants.MAX_MARKERS) {
                    break;
                }
                if (addTarget(candidate, level, player)) {
                    accepted++;
                }
            }
            return markers.size() > before;
        }
        for (int i = 0; i < 3 && markers.size() < DeadEyeConstants.MAX_MARKERS; i++) {
            // Each call on the same entity candidate draws a new random point, so the three marks
            // land at different spots on it.
            addTarget(candidates.get(0), level, player);
        }
        return markers.size() > before;
    }

    /**
     * An entity candidate gets a random point inside the inner part of its box: 0.18 plus 0.64
     * times a draw on x and z, and 0.12 plus 0.76 times a draw on y. A block candidate tries up to
     * 8 random visible hits on that block. It returns false when no marker was added.
     */
    private static boolean addTarget(
            TargetCandidate candidate,
            ClientLevel level,
            LocalPlayer player) {
        if (candidate.target() != null) {
            var target = candidate.target();
            float lx = 0.18F + target.m_217043_().m_188501_() * 0.64F;
            float ly = 0.12F + target.m_217043_().m_188501_() * 0.76F;
            float lz = 0.18F + target.m_217043_().m_188501_() * 0.64F;
            addMarker(VolleyMarker.entity(nextPointId(), target.m_19879_(), lx, ly, lz));
            return true;
        }
        if (candidate.targetBlock() != null && OptionalIntegrations.isTaCZLoaded()) {
            for (int attempt = 0; attempt < 8; attempt++) {
                BlockHitResult hit = TargetBlockUtil.visibleTargetHit(
                        level,
                        player,
                        candidate.targetBlock(),
                        player.m_217043_());
                if (hit != null) {
                    addMarker(VolleyMarker.targetBlockWorldPoint(
                            nextPointId(),
                            hit.m_82425_(),
                            hit.m_82450_()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The player and dead entities are excluded. Another player passes when m_5833_ is false and
     * m_7307_ fails in both directions. Any other living entity must pass m_6097_, fail m_7307_
     * both ways, and, if tamable, not pass m_21830_ for this player.
     */
    private static boolean isValidTarget(LocalPlayer player, LivingEntity entity) {
        if (entity == player || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof Player otherPlayer) {
            return !otherPlayer.m_5833_() && !player.m_7307_(otherPlayer) && !otherPlayer.m_7307_(player);
        }
        return entity.m_6097_() && !player.m_7307_(entity) && !entity.m_7307_(player)
                && !(entity instanceof TamableAnimal tamable && tamable.m_21830_(player));
    }

    /**
     * This casts a 96-block ray from the camera. A highlighted living entity hit before the first
     * collider block wins; otherwise a valid target block is used. An entity mark stores its hit
     * point as 0..1 fractions of the entity's box, so the marker follows the entity as it moves.
     * With fromTrackingTick, a target equal to lastTargetKey is not marked again, and a miss
     * clears the key.
     */
    private static boolean tryMarkAimTarget(boolean fromTrackingTick) {
        var minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        var level = minecraft.f_91073_;
        if (player == null || level == null || markers.size() >= DeadEyeConstants.MAX_MARKERS) {
            return false;
        }
        net.minecraft.client.Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 eye = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        Vec3 direction = new Vec3(look.x(), look.y(), look.z()).m_82541_();
        double reach = HIGHLIGHT_SCAN_RANGE;
        Vec3 end = eye.m_82549_(direction.m_82490_(reach));
        var blockHit = level.m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // blockDistance is a squared distance, as the entity search compares it. A miss uses the
        // full reach squared, so entities anywhere along the ray can be hit.
        double blockDistance = blockHit.m_6662_() == HitResult.Type.MISS
                ? reach * reach
                : eye.m_82557_(blockHit.m_82450_());

        var entityHit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                new AABB(eye, end).m_82400_(1.0D),
                entity -> entity instanceof LivingEntity && highlightedIds.contains(entity.m_19879_()),
                blockDistance);
        if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity target) {
            String targetKey = "entity:" + target.m_19879_();
            if (fromTrackingTick && targetKey.equals(lastTargetKey)) {
                return false;
            }
            if (fromTrackingTick) {
                lastTargetKey = targetKey;
            }
            AABB box = target.m_20191_();
            Vec3 hit = entityHit.m_82450_();
            // For example, a hit at x 10.3 on a box spanning 10..11 gives 0.3. A box with no width
            // divides by 1e-5 instead of zero.
            float lx = normalizeRange(hit.f_82479_, box.f_82288_, box.f_82291_);
            float ly = normalizeRange(hit.f_82480_, box.f_82289_, box.f_82292_);
            float lz = normalizeRange(hit.f_82481_, box.f_82290_, box.f_82293_);
            addMarker(VolleyMarker.entity(nextPointId(), target.m_19879_(), lx, ly, lz));
            return true;
        }

        if (blockHit.m_6662_() == HitResult.Type.BLOCK && isValidBlockHit(level, blockHit)) {
            BlockPos pos = blockHit.m_82425_();
            String targetKey = "block:" + pos.m_121878_();
            if (fromTrackingTick && targetKey.equals(lastTargetKey)) {
                return false;
            }
            if (fromTrackingTick) {
                lastTargetKey = targetKey;
            }
            addMarker(VolleyMarker.targetBlockWorldPoint(nextPointId(), pos, blockHit.m_82450_()));
            return true;
        }
        if (fromTrackingTick) {
            lastTargetKey = null;
        }
        return false;
    }

    private static boolean isValidBlockHit(ClientLevel level, BlockHitResult hit) {
        return OptionalIntegrations.isTaCZLoaded()
                && TargetBlockUtil.isValidTargetBlock(level, hit);
    }

    /**
     * Every marker added plays a hit sound from the active sound set.
     */
    private static void addMarker(VolleyMarker marker) {
        markers.add(new MarkerEntry(marker));
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
                marstonSound ? ModSounds.MARSTON_HIT.get() : ModSounds.HIT.get(), 1.0F));
    }

    /**
     * This rechecks every marker on each tick. An entity marker is visible while its entity
     * exists, is alive, has non-zero extents, and contains the stored point within a 1e-4 margin.
     * A block marker is visible while its block is still an active target. Invisible markers are
     * removed unless a volley is pending, in which case they wait for the server's replies.
     */
    private static void updateMarkers(@Nullable ClientLevel level) {
        if (level == null) {
            markers.clear();
            return;
        }
        for (Iterator<MarkerEntry> iterator = markers.iterator(); iterator.hasNext();) {
            MarkerEntry entry = iterator.next();
            VolleyMarker marker = entry.getPoint();
            boolean visible;
            Vec3 hitPoint = null;
            if (marker.type() == VolleyMarker.MarkerType.ENTITY) {
                if (level.m_6815_(marker.entityId()) instanceof LivingEntity target
                        && target.m_6084_()) {
                    AABB box = target.m_20191_();
                    hitPoint = marker.pointIn(box);
                    visible = box.m_82362_() > 0.0D
                            && box.m_82376_() > 0.0D
                            && box.m_82385_() > 0.0D
                            && box.m_82400_(1.0E-4D).m_82390_(hitPoint);
                } else {
                    visible = false;
                }
            } else {
                BlockPos pos = marker.blockPos();
                hitPoint = marker.blockPoint();
                visible = OptionalIntegrations.isTaCZLoaded()
                        && TargetBlockUtil.isActiveTargetBlock(level, pos);
            }
            entry.updateVisibility(visible, hitPoint);
            if (!visible && !volleyPending) {
                iterator.remove();
            }
        }
    }

    /**
     * This maps a value to its fraction across a range, limited to 0..1. The divisor never drops
     * below 1e-5, so a degenerate range cannot divide by zero.
     */
    private static float normalizeRange(double value, double min, double max) {
        return (float) Mth.m_14008_((value - min) / Math.max(max - min, 1.0E-5D), 0.0D, 1.0D);
    }

    /**
     * The path counts as clear when the ray misses, when it hits hitBlock itself, or when the
     * first hit is not nearer than the target. The test is squared distance to the hit plus 0.04 ≥
     * squared distance to the target. For example, with a target 10 blocks away (100), a hit at
     * 99.98 still counts as clear.
     */
    private static boolean hasClearLineOfSight(
            ClientLevel level,
            Vec3 origin,
            Vec3 target,
            @Nullable BlockPos hitBlock) {
        var hit = level.m_45547_(new ClipContext(
                origin,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                Minecraft.m_91087_().f_91074_));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return true;
        }
        if (hitBlock != null && hit.m_82425_().equals(hitBlock)) {
            return true;
        }
        return origin.m_82557_(hit.m_82450_()) + 0.04D >= origin.m_82557_(target);
    }

    /** Draw × ticks on markers already projected to screen space. No depth — floats above blocks. */
    private static void drawMarkerTicks(GuiGraphics graphics, int width, int height) {
        // The tick size and colour are fixed; only the projected positions from projectMarkers
        // change between frames.
        if (markers.isEmpty()) return;
        int color = 0xFFFF2E24;
        for (var entry : markers) {
            if (!entry.isVisible() || !entry.isOnScreen()) continue;
            int sx = entry.getScreenX();
            int sy = entry.getScreenY();
            int size = 5;
            int thickness = 2;
            graphics.m_280168_().m_85836_();
            // Each tick is scaled to half size and rotated 45°. The same bar is then drawn again
            // after a further 90° turn, giving an X about 5.5 pixels long and 1 pixel thick on
            // screen.
            graphics.m_280168_().m_252880_(sx, sy, 0.0F);
            graphics.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(45.0F));
            graphics.m_280509_(-size, -thickness / 2, size + 1, thickness - thickness / 2, color);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90.0F));
            graphics.m_280509_(-size, -thickness / 2, size + 1, thickness - thickness / 2, color);
            graphics.m_280168_().m_85849_();
        }
    }

    /** Project marker world positions to screen each frame (follows live entities). */
    private static void projectMarkers(RenderLevelStageEvent event) {
        // Screen positions are recomputed on every frame, and entries that fail any test keep
        // onScreen false, so drawMarkerTicks skips them.
        if (markers.isEmpty()) return;
        var mc = Minecraft.m_91087_();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        Vec3 camPos = event.getCamera().m_90583_();
        // The pose matrix is translated by the negative camera position so that world coordinates
        // can be fed straight in. Multiplying by the projection then yields clip space.
        Matrix4f viewMatrix = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        viewMatrix.translate((float) -camPos.f_82479_, (float) -camPos.f_82480_, (float) -camPos.f_82481_);
        Matrix4f viewProjection = new Matrix4f(event.getProjectionMatrix()).mul(viewMatrix);

        for (var entry : markers) {
            entry.clearOnScreen();
            Vec3 target = entry.getHitPoint();
            if (!entry.isVisible() || target == null) {
                continue;
            }
            Vector4f clip = viewProjection.transform(new Vector4f(
                    (float) target.f_82479_,
                    (float) target.f_82480_,
                    (float) target.f_82481_,
                    1.0F));
            // Points on or behind the camera plane have w at or near 0, or below it, and are
            // skipped before the divide.
            if (!Float.isFinite(clip.w) || clip.w <= 1.0E-4F) {
                continue;
            }
            float ndcX = clip.x / clip.w;
            float ndcY = clip.y / clip.w;
            if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY)
                    || ndcX < -1.0F || ndcX > 1.0F || ndcY < -1.0F || ndcY > 1.0F) {
                continue;
            }
            // Normalised coordinates map to pixels, with y flipped because screen y grows
            // downward. A point at ndc (0, 0) lands at the centre. The same window size getters as
            // in onRenderGui are used, so the ticks line up with the GUI.
            entry.setScreenPosition(
                    Mth.m_14143_((ndcX * 0.5F + 0.5F) * sw),
                    Mth.m_14143_((0.5F - ndcY * 0.5F) * sh));
        }
    }

    /**
     * This samples trail points for a slice of the registered entities on each call, continuing
     * round the list from trailCursor. For example, with 50 entities, cursor 45 and budget 12, it
     * visits indices 45..49 and then 0..6, leaving the cursor at 7. Histories are created on
     * demand and capped at 120 samples each.
     */
    private static void updateTrails(@Nullable ClientLevel level, LocalPlayer player) {
        if (level == null) {
            clearTrails();
            trailEntities.clear();
            trailLevel = null;
            return;
        }
        if (trailLevel != level) {
            trailEntities.clear();
            trailLevel = level;
            trailCursor = 0;
        }
        if (tickCounter % PRUNE_INTERVAL == 0) {
            pruneTrails(level);
            pruneTrailSamples();
        }

        int total = trailEntities.size();
        if (total == 0) {
            trailCursor = 0;
            return;
        }

        int budget = Math.min(total, eagleActive ? EAGLE_TRAIL_MAX_STEP : TRAIL_SCAN_COUNT);
        int start = Math.floorMod(trailCursor, total);
        var eye = player.m_146892_();
        for (int i = 0; i < budget; i++) {
            TrailEntity trailEntity = trailEntities.get((start + i) % total);
            // An entry is skipped when its id now refers to another entity (the UUID differs), or
            // the entity is the player, dead, or in another level.
            if (!(level.m_6815_(trailEntity.entityId) instanceof LivingEntity target)
                    || !trailEntity.entityUuid.equals(target.m_20148_())
                    || target == player
                    || !target.m_6084_()
                    || target.m_9236_() != level) {
                continue;
            }
            // Samples are taken at half the entity's height, centred on its position.
            var end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (eye.m_82557_(end) > TRAIL_RANGE_SQ) {
                continue;
            }
            // An occluded entity loses its whole history, not just the new sample.
            if (isTrailBlocked(level, target.m_20148_(), eye, end)) {
                trailHistories.remove(target.m_20148_());
                continue;
            }

            TrailHistory history = trailHistories.get(target.m_20148_());
            if (history == null) {
                // Room is made before inserting, so the map stays within MAX_TRAIL_CACHE.
                evictOldestTrail();
                String name = target instanceof Player nearPlayer
                        ? nearPlayer.m_7755_().getString()
                        : target.m_6095_().m_20676_().getString();
                history = new TrailHistory(name);
                trailHistories.put(target.m_20148_(), history);
            }
            history.lastTick = tickCounter;
            // A sample is added only after a move of more than 0.05 blocks. A jump of more than 16
            // blocks marks the new point as unconnected, so no line is drawn across the jump.
            if (history.points.isEmpty() || history.points.peekLast().position.m_82557_(end) > 0.0025D) {
                TrailPoint last = history.points.peekLast();
                boolean connected = last != null && last.position.m_82557_(end) <= 256.0D;
                history.points.addLast(new TrailPoint(end, tickCounter, connected));
            }
            while (history.points.size() > MAX_TRAIL_SAMPLES) {
                history.points.removeFirst();
            }
        }
        trailCursor = (start + budget) % total;
    }

    /**
     * This removes entries whose id no longer holds the same living entity, together with their
     * history and cache, and then pulls the cursor back into range.
     */
    private static void pruneTrails(ClientLevel level) {
        trailEntities.removeIf(trail -> {
            boolean invalid = !(level.m_6815_(trail.entityId) instanceof LivingEntity target)
                    || !trail.entityUuid.equals(target.m_20148_())
                    || !target.m_6084_();
            if (invalid) {
                trailHistories.remove(trail.entityUuid);
                trailBlockCache.remove(trail.entityUuid);
            }
            return invalid;
        });
        if (trailCursor >= trailEntities.size()) {
            trailCursor = 0;
        }
    }

    /**
     * This acts only when the cap is reached. It scans linearly for the smallest lastTick, which
     * is the history least recently sampled, and removes it and its cache entry.
     */
    private static void evictOldestTrail() {
        if (trailHistories.size() < MAX_TRAIL_CACHE) return;
        UUID oldest = null;
        int oldestTick = Integer.MAX_VALUE;
        for (var entry : trailHistories.entrySet()) {
            if (entry.getValue().lastTick < oldestTick) {
                oldestTick = entry.getValue().lastTick;
                oldest = entry.getKey();
            }
        }
        if (oldest != null) {
            trailHistories.remove(oldest);
            trailBlockCache.remove(oldest);
        }
    }

    /**
     * The result is cached per UUID. A fresh trace runs once the cached nextCheckTick is reached:
     * 20 ticks later in scan mode, 80 otherwise. A ray counts as blocked only after 10 solid
     * cells.
     */
    private static boolean isTrailBlocked(ClientLevel level, UUID id, Vec3 eye, Vec3 end) {
        LineOfSightCache cache = trailBlockCache.get(id);
        if (cache != null && tickCounter < cache.nextCheckTick) {
            return cache.blocked;
        }
        boolean blocked = traceBlocked(level, eye, end, 10);
        int interval = eagleActive ? TRAIL_CHECK_INTERVAL : BLOCK_CHECK_TICKS;
        trailBlockCache.put(id, new LineOfSightCache(blocked, tickCounter + interval, tickCounter));
        return blocked;
    }

    /**
     * This walks the grid cell by cell from start to end, as a voxel traversal. A cell counts when
     * its state passes m_280555_ and its collision shape is not empty.
     */
    private static boolean traceBlocked(ClientLevel level, Vec3 start, Vec3 end, int tolerance) {
        double dx = end.f_82479_ - start.f_82479_;
        double dy = end.f_82480_ - start.f_82480_;
        double dz = end.f_82481_ - start.f_82481_;
        int x = Mth.m_14107_(start.f_82479_);
        int y = Mth.m_14107_(start.f_82480_);
        int z = Mth.m_14107_(start.f_82481_);
        int endX = Mth.m_14107_(end.f_82479_);
        int endY = Mth.m_14107_(end.f_82480_);
        int endZ = Mth.m_14107_(end.f_82481_);
        int stepX = Integer.compare(endX, x);
        int stepY = Integer.compare(endY, y);
        int stepZ = Integer.compare(endZ, z);
        // The t values here are fractions of the whole segment, running 0..1. With dx 4, crossing
        // one cell on x costs 0.25. Axes whose cell index does not change never step.
        double tDeltaX = stepX == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dx);
        double tDeltaY = stepY == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dy);
        double tDeltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0D / dz);
        double tMaxX = rayBoundaryDistance(start.f_82479_, dx, stepX);
        double tMaxY = rayBoundaryDistance(start.f_82480_, dy, stepY);
        double tMaxZ = rayBoundaryDistance(start.f_82481_, dz, stepZ);
        // The step limit is the Manhattan cell distance plus 3, which bounds the loop even if
        // rounding makes it miss the end cell.
        int maxSteps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 3;
        int blocks = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int step = 0; step < maxSteps && (x != endX || y != endY || z != endZ); step++) {
            // Advance to the nearest voxel boundary; equal boundary ties advance together.
            // The start and end cells are never tested, and the ray only counts as blocked
            // once it has passed through `tolerance` solid blocks.
            double next = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (tMaxX <= next + 1.0E-10D) {
                x += stepX;
                tMaxX += tDeltaX;
            }
            if (tMaxY <= next + 1.0E-10D) {
                y += stepY;
                tMaxY += tDeltaY;
            }
            if (tMaxZ <= next + 1.0E-10D) {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
            if (x == endX && y == endY && z == endZ) {
                break;
            }
            pos.m_122178_(x, y, z);
            var state = level.m_8055_(pos);
            if (state.m_280555_() && !state.m_60812_(level, pos).m_83281_() && ++blocks >= tolerance) {
                return true;
            }
        }
        return false;
    }

    /**
     * This returns the fraction of the segment needed to reach the first boundary on one axis.
     * From 2.3 with delta 4 it returns 0.7 / 4 = 0.175. Going the other way with delta -4 it
     * returns 0.3 / 4 = 0.075.
     */
    private static double rayBoundaryDistance(double origin, double delta, int step) {
        if (step > 0) return (Math.floor(origin) + 1.0D - origin) / delta;
        if (step < 0) return (origin - Math.floor(origin)) / -delta;
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Ticks are grouped into 200-tick buckets. At tickCounter 1000 (bucket 5), samples from ticks
     * up to 799 (buckets 2 to 3) are dropped and samples from 800 onward are kept. Histories not
     * sampled for two buckets are removed. Cache entries are dropped once their last check is 400
     * ticks old.
     */
    private static void pruneTrailSamples() {
        int currentChunkBucket = tickCounter / PRUNE_INTERVAL;
        for (TrailHistory history : trailHistories.values()) {
            while (!history.points.isEmpty()
                    && currentChunkBucket - history.points.peekFirst().tick / PRUNE_INTERVAL >= PRUNE_AGE_CHUNKS) {
                history.points.removeFirst();
            }
        }
        trailHistories.values().removeIf(h -> currentChunkBucket - h.lastTick / PRUNE_INTERVAL >= PRUNE_AGE_CHUNKS);

        int maxAge = TRAIL_CHECK_INTERVAL * 20;
        trailBlockCache.values().removeIf(cache -> tickCounter - cache.lastCheckedTick >= maxAge);
    }

    /**
     * This clears samples, cached results and the cursor, but keeps the registered entity list and
     * level.
     */
    private static void clearTrails() {
        trailHistories.clear();
        trailBlockCache.clear();
        trailCursor = 0;
    }

    /**
     * This draws every history whose newest point lies within 128 blocks as a line strip, and
     * flushes the batch at the end. Along the way it picks the trail point closest to the
     * crosshair, by squared tangent, and stores that trail's name for onRenderGui.
     */
    private static void drawTrails(PoseStack stack, net.minecraft.client.Camera camera) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || trailHistories.isEmpty()) {
            trailHoverName = null;
            return;
        }
        var buffers = mc.m_91269_().m_110104_();
        var vertexConsumer = buffers.m_6299_(RenderType.m_110504_());
        Vec3 cam = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        double lookLen = Math.sqrt(look.x() * look.x() + look.y() * look.y() + look.z() * look.z());
        double lx = look.x() / lookLen;
        double ly = look.y() / lookLen;
        double lz = look.z() / lookLen;
        String hovered = null;
        double hoverScore = Double.POSITIVE_INFINITY;
        stack.m_85836_();
        stack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f mat = stack.m_85850_().m_252922_();
        Matrix3f normalMatrix = stack.m_85850_().m_252943_();

        for (TrailHistory history : trailHistories.values()) {
            TrailPoint newest = history.points.peekLast();
            if (newest == null || newest.position.m_82557_(cam) > TRAIL_RANGE_SQ) {
                continue;
            }
            int size = history.points.size();
            // Drawing is thinned to about 32 segments per trail. With 120 points the stride is
            // ceil(119 / 32) = 4, so indices 0, 4, …, 116 and the last index 119 are drawn, which
            // is 31 points.
            int stride = Math.max(1, Mth.m_14165_((size - 1) / (double) TRAIL_DRAW_BUDGET));
            TrailPoint previous = null;
            int index = 0;
            boolean connectedAlongPath = true;
            for (TrailPoint point : history.points) {
                // The flag is ANDed over skipped points as well, so a break hidden between two
                // drawn points still stops the segment from being drawn.
                connectedAlongPath &= point.connectedToPrevious;
                boolean shouldDraw = index == 0 || index == size - 1 || (index % stride) == 0;
                index++;
                if (!shouldDraw) continue;
                if (previous != null && connectedAlongPath) {
                    addTrailSegment(vertexConsumer, mat, normalMatrix, previous.position, point.position);
                }
                double dx = point.position.f_82479_ - cam.f_82479_;
                double dy = point.position.f_82480_ - cam.f_82480_;
                double dz = point.position.f_82481_ - cam.f_82481_;
                // The score is the squared tangent of the angle off the look direction. The 0.0019
                // limit is about 2.5°, and only points in front of the camera are considered.
                double along = dx * lx + dy * ly + dz * lz;
                if (along > 0.0D) {
                    double distanceSq = dx * dx + dy * dy + dz * dz;
                    double missSq = Math.max(0.0D, distanceSq - along * along);
                    double score = missSq / (along * along);
                    if (score < hoverScore && score < 0.0019D) {
                        hoverScore = score;
                        hovered = history.name;
                    }
                }
                previous = point;
                connectedAlongPath = true;
            }
        }
        stack.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
        trailHoverName = hovered;
    }

    private static void addTrailSegment(
            VertexConsumer vertexConsumer,
            Matrix4f mat,
            Matrix3f normalMatrix,
            Vec3 from,
            Vec3 to
    ) {
        // The lines shader widens a segment across its normal, so the normal is the segment's
        // direction.
        Vec3 dir = to.m_82546_(from).m_82541_();
        // Each segment is one vertex pair in the lines buffer. The colours brighten slightly
        // toward the newer end.
        vertexConsumer.m_252986_(mat, (float) from.f_82479_, (float) from.f_82480_, (float) from.f_82481_).m_6122_(70, 170, 255, 210).m_252939_(normalMatrix, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_).m_5752_();
        vertexConsumer.m_252986_(mat, (float) to.f_82479_, (float) to.f_82480_, (float) to.f_82481_).m_6122_(95, 205, 255, 235).m_252939_(normalMatrix, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_).m_5752_();
    }

    private static boolean isSupportedWeapon(ItemStack stack) {
        return DeadEyeUtil.isSupportedWeapon(stack);
    }

    private static boolean isUsingSupportedWeapon(LocalPlayer player) {
        return DeadEyeUtil.isUsingSupportedWeapon(player);
    }

    /**
     * The vignette is a tinted full-screen fill plus 8 nested frames whose alpha falls off inward,
     * all scaled by alphaScale. On a 480×270 window, the ring is max(22, 270 / 11) = 24, so the
     * band is 3 pixels and the insets are 0, 3, …, 21.
     */
    private static void drawDeadEyeVignette(GuiGraphics graphics, int width, int height, float alphaScale) {
        float clamped = Mth.m_14036_(alphaScale, 0.0F, 1.0F);
        int centerAlpha = Mth.m_14143_(31.0F * clamped);
        if (centerAlpha > 0) {
            graphics.m_280509_(0, 0, width, height, (centerAlpha << 24) | 0x00E79B27);
        }
        int ring = Math.max(22, Math.min(width, height) / 11);
        for (int i = 0; i < 8; i++) {
            int alpha = Mth.m_14143_(72.0F * (1.0F - i / 8.0F) * clamped);
            if (alpha <= 0) continue;
            int color = (alpha << 24) | 0x008B4B12;
            int inset = i * ring / 8;
            int band = Math.max(2, ring / 8);
            graphics.m_280509_(inset, inset, width - inset, inset + band, color);
            graphics.m_280509_(inset, height - inset - band, width - inset, height - inset, color);
            graphics.m_280509_(inset, inset, inset + band, height - inset, color);
            graphics.m_280509_(width - inset - band, inset, width - inset, height - inset, color);
        }
    }

    /**
     * This uses the same layout as the orange vignette but with fixed, unscaled alpha.
     */
    private static void drawEagleVignette(GuiGraphics graphics, int width, int height) {
        graphics.m_280509_(0, 0, width, height, 0x1F257EDB);
        int ring = Math.max(22, Math.min(width, height) / 11);
        for (int i = 0; i < 8; i++) {
            int alpha = (int) (72.0F * (1.0F - i / 8.0F)) << 24;
            int color = alpha | 0x00164E8B;
            int inset = i * ring / 8;
            int band = Math.max(2, ring / 8);
            graphics.m_280509_(inset, inset, width - inset, inset + band, color);
            graphics.m_280509_(inset, height - inset - band, width - inset, height - inset, color);
            graphics.m_280509_(inset, inset, inset + band, height - inset, color);
            graphics.m_280509_(width - inset - band, inset, width - inset, height - inset, color);
        }
    }

    /**
     * Either the ring HUD or a 182-pixel bar is drawn. A thin core strip sits above the bar and
     * the meter fill sits in the bar. The offsets from HudConfig are applied, then left is limited
     * so the bar stays on screen and top is limited to 12..height-8.
     */
    private static void drawHud(GuiGraphics graphics, int width, int height) {
        if (ringHud) {
            drawRingHud(graphics, width, height);
            return;
        }

        int barWidth = 182;
        int left = width / 2 - barWidth / 2 + HudConfig.HUD_OFFSET_X.get();
        left = Mth.m_14045_(left, 0, Math.max(0, width - barWidth));
        int top = height - 46 + HudConfig.HUD_OFFSET_Y.get();
        top = Mth.m_14045_(top, 12, Math.max(12, height - 8));

        // Live extrapolated values are used here, unlike the cached ratios that drawRingHud reads.
        float meterPct = getMeter();
        float meterRatio = meterPct / DeadEyeConstants.MAX_METER;
        float coreRatio = getCore() / DeadEyeConstants.MAX_CORE;
        graphics.m_280509_(left, top - 4, left + barWidth, top - 2, 0xFF310708);
        int coreWidth = Mth.m_14143_(barWidth * coreRatio);
        if (coreWidth > 0) {
            graphics.m_280509_(left, top - 4, left + coreWidth, top - 2, 0xFFE3262E);
        }
        graphics.m_280509_(left, top, left + barWidth, top + 7, 0xCC1A130D);
        graphics.m_280509_(left + 1, top + 1, left + barWidth - 1, top + 6, 0xFF3B2A18);
        int fillWidth = Mth.m_14143_((barWidth - 2) * meterRatio);
        if (fillWidth > 0) {
            graphics.m_280509_(left + 1, top + 1, left + 1 + fillWidth, top + 6, HIGHLIGHT_COLOR);
            graphics.m_280509_(left + 1, top + 1, left + 1 + fillWidth, top + 2, 0xFFFFD27A);
        }
        String text = "DEAD EYE " + Math.round(meterPct) + "%  |  DRAIN " + getDrainLevel();
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, text, left + barWidth / 2, top - 9,
                engaged ? HIGHLIGHT_COLOR : 0xFFB69161);
    }

    private static void drawRingHud(GuiGraphics graphics, int width, int height) {
        int outerRadius = 15;
        int x = Mth.m_14045_(20 + HudConfig.HUD_OFFSET_X.get(), outerRadius + 1, Math.max(outerRadius + 1, width - outerRadius - 1));
        int y = Mth.m_14045_(height - 22 + HudConfig.HUD_OFFSET_Y.get(), outerRadius + 1, Math.max(outerRadius + 1, height - outerRadius - 1));
        // The ratios are copied into locals before the batch runs.
        float cachedMeterRatio = meterRatio;
        float cachedCoreRatio = coreRatio;

        // Draw the rings as one managed batch.
        graphics.m_286007_(() -> {
            // Outer ring shows the core, inner ring the meter.
            drawRing(graphics, x, y, 14, 3, 1.0F, 0xFF310708);
            drawRing(graphics, x, y, 14, 3, cachedCoreRatio, 0xFFE3262E);
            drawRing(graphics, x, y, 10, 3, 1.0F, 0xFF3B2A18);
            drawRing(graphics, x, y, 10, 3, cachedMeterRatio, HIGHLIGHT_COLOR);
            drawDisc(graphics, x, y, 6, 0xE619120C);
            drawCrossMark(graphics, x, y, engaged ? 0xFFFFD27A : 0xFFB69161);
        });
    }

    private static void drawCrossMark(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x - 2, y - 3, x + 3, y - 2, color);
        graphics.m_280509_(x - 4, y - 2, x - 1, y - 1, color);
        graphics.m_280509_(x + 2, y - 2, x + 5, y - 1, color);
        graphics.m_280509_(x - 5, y - 1, x - 3, y + 1, color);
        graphics.m_280509_(x + 4, y - 1, x + 6, y + 1, color);
        graphics.m_280509_(x - 4, y + 1, x - 1, y + 2, color);
        graphics.m_280509_(x + 2, y + 1, x + 5, y + 2, color);
        graphics.m_280509_(x - 2, y + 2, x + 3, y + 3, color);
        graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        graphics.m_280509_(x, y, x + 1, y + 1, 0xFF2A1408);
    }

    /**
     * The number of segments is ceil(48 × frac), kept within 0..48. A fraction of 0.5 fills 24
     * squares clockwise from the top. Any radius other than 14 uses the radius-10 tables.
     */
    private static void drawRing(GuiGraphics graphics, int cx, int cy, int r, int thick, float frac, int color) {
        int[] ox = r == 14 ? RING14_X : RING10_X;
        int[] oy = r == 14 ? RING14_Y : RING10_Y;
        int segments = Mth.m_14045_(Mth.m_14167_(RING_SEGMENTS * frac), 0, RING_SEGMENTS);
        int t = thick / 2;
        for (int i = 0; i < segments; i++) {
            int x = cx + ox[i];
            int y = cy + oy[i];
            graphics.m_280509_(x - t, y - t, x - t + thick, y - t + thick, color);
        }
    }

    /**
     * The offsets start at the top (-π/2) and advance clockwise on screen. Index 0 is (0, -r) and
     * index 12 is (r, 0). Each value is rounded to the nearest pixel by flooring v + 0.5.
     */
    private static int[] buildRingOffsets(int radius, boolean cosine) {
        int[] out = new int[RING_SEGMENTS];
        for (int i = 0; i < out.length; i++) {
            double ang = -Math.PI / 2 + (Math.PI * 2 * i) / RING_SEGMENTS;
            out[i] = Mth.m_14107_((cosine ? Math.cos(ang) : Math.sin(ang)) * radius + 0.5D);
        }
        return out;
    }

    /**
     * The disc is drawn as one row per dy, each half-width floor(√(r² − dy²)). For r 6, the middle
     * row is 13 pixels wide and the top and bottom rows are 1 pixel.
     */
    private static void drawDisc(GuiGraphics graphics, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int half = Mth.m_14107_(Math.sqrt(r * r - dy * dy));
            graphics.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /**
     * The flash alpha is 170 × progress², where progress is the fraction of the 1150 left. With
     * 575 left the alpha is 42.
     */
    private static void drawFlash(GuiGraphics graphics, int width, int height) {
        long remaining = levelUpUntil - Util.m_137550_();
        if (remaining <= 0L) {
            return;
        }
        float progress = Mth.m_14036_(remaining / 1150.0F, 0.0F, 1.0F);
        graphics.m_280509_(0, 0, width, height, Mth.m_14045_((int) (170.0F * progress * progress), 0, 170) << 24 | 0x00E09A2D);
    }

    /**
     * Gamma is written through the accessor to 1.5 directly, rather than set through the normal
     * option setter.
     */
    private static void applyGamma() {
        var minecraft = Minecraft.m_91087_();
        // The user's gamma is saved only once per activation, so repeated calls do not overwrite it
        // with the raised value.
        if (originalGamma == null) {
            originalGamma = minecraft.f_91066_.m_231927_().m_231551_();
        }
        ((OptionInstanceAccessor) minecraft.f_91066_.m_231927_()).taczDeadEye$setValue(1.5D);
    }

    private static void restoreGamma() {
        if (originalGamma == null) {
            return;
        }
        ((OptionInstanceAccessor) Minecraft.m_91087_().f_91066_.m_231927_()).taczDeadEye$setValue(originalGamma);
        originalGamma = null;
    }

    /**
     * The drain sound is replaced when the sound set or the drain level changes.
     * computeRemainingDrain is passed in only when the instance is created.
     */
    private static void updateDrainOverlay() {
        var minecraft = Minecraft.m_91087_();
        int level = getDrainLevel();
        if (drainOverlay != null && !drainOverlay.matches(marstonSound, level)) {
            minecraft.m_91106_().m_120399_(drainOverlay);
            drainOverlay = null;
        }
        if (drainOverlay == null) {
            drainOverlay = new MarstonAmbience(marstonSound, level, computeRemainingDrain());
            minecraft.m_91106_().m_120367_(drainOverlay);
        }
    }

    /**
     * This returns how far the full meter-then-core span has been used, from 0 to 1, and always 0
     * in infinite mode. With rate 0.1, the full span is 1000 + 900 = 1900. Meter 50 and core 100
     * leave 500 + 950 = 1450, giving 1 − 1450 / 1900 ≈ 0.24.
     */
    private static float computeRemainingDrain() {
        if (infinite) return 0.0F;
        double rate = Math.max(0.000001D, meterRate);
        double meterSeconds = 100.0D / rate;
        double coreSeconds = meterSeconds + Math.max(0.0D, 100.0D - meterSeconds * 0.01F) / rate;
        double remainingMeterSeconds = getMeter() / rate;
        double remainingCoreSeconds = remainingMeterSeconds + Math.max(0.0D, getCore() - remainingMeterSeconds * 0.01F) / rate;
        return (float) Mth.m_14008_(1.0D - remainingCoreSeconds / Math.max(1.0D, coreSeconds), 0.0D, 1.0D);
    }

    private static void clearDrainOverlay() {
        if (drainOverlay != null) {
            drainOverlay.stop();
            Minecraft.m_91087_().m_91106_().m_120399_(drainOverlay);
            drainOverlay = null;
        }
    }

    private static void clearQuickDrawOverlay() {
        if (quickDrawOverlay != null) {
            quickDrawOverlay.stopSound();
            Minecraft.m_91087_().m_91106_().m_120399_(quickDrawOverlay);
            quickDrawOverlay = null;
        }
    }

    private static void showEagleOverlay() {
        var minecraft = Minecraft.m_91087_();
        if (eagleOverlay == null) {
            eagleOverlay = new EagleEyeAmbience();
            minecraft.m_91106_().m_120367_(eagleOverlay);
        }
    }

    private static void clearEagleOverlay() {
        if (eagleOverlay != null) {
            eagleOverlay.stop();
            Minecraft.m_91087_().m_91106_().m_120399_(eagleOverlay);
            eagleOverlay = null;
        }
    }

    /**
     * Point ids run from 1 up to 1,000,000,000. The call that returns that top value resets the
     * counter to 1.
     */
    private static int nextPointId() {
        int id = pointIdCounter++;
        if (pointIdCounter <= 0 || pointIdCounter > 1_000_000_000) {
            pointIdCounter = 1;
        }
        return id;
    }

    /**
     * Volley ids only wrap on int overflow: Integer.MAX_VALUE is returned once, and the next id is
     * 1.
     */
    private static int nextVolleyId() {
        int id = volleyIdCounter++;
        if (volleyIdCounter <= 0) {
            volleyIdCounter = 1;
        }
        return id;
    }

    /**
     * This records which feedback handleVolleyShot plays for the pending volley.
     */
    private enum VolleyKind { NONE, VANILLA, TACZ, SUPERB_WARFARE, SUPERB_VEHICLE }

    /**
     * This resolves to the marker's current point on a live entity, or to the block point for a
     * block marker. It returns fallback when there is no level or the entity is gone. A null
     * result makes the snap skip the waypoint.
     */
    private record AimWaypoint(VolleyMarker data, @Nullable Vec3 fallback) {
        private @Nullable Vec3 resolve(@Nullable ClientLevel level) {
            if (level == null) {
                return fallback;
            }
            if (data.type() == VolleyMarker.MarkerType.ENTITY) {
                if (level.m_6815_(data.entityId()) instanceof LivingEntity target && target.m_6084_()) {
                    return data.pointIn(target.m_20191_());
                }
                return fallback;
            }
            return data.blockPoint();
        }
    }

    /**
     * This is per-marker render state. hitPoint is null whenever the marker is not visible.
     * screenX and screenY are meaningful only while onScreen is true, and onScreen is reset at the
     * start of each projection pass.
     */
    private static final class MarkerEntry {
        private final VolleyMarker point;
        private Vec3 hitPoint;
        private boolean visible;
        private int screenX;
        private int screenY;
        private boolean onScreen;

        private MarkerEntry(VolleyMarker point) {
            this.point = point;
        }

        private VolleyMarker getPoint() {
            return point;
        }

        private Vec3 getHitPoint() {
            return hitPoint;
        }

        private boolean isVisible() {
            return visible;
        }

        /**
         * Hiding the marker also clears its screen flag, so a stale position from an earlier frame
         * is not drawn.
         */
        private void updateVisibility(boolean nowVisible, @Nullable Vec3 newHitPoint) {
            visible = nowVisible;
            hitPoint = nowVisible ? newHitPoint : null;
            if (!nowVisible) {
                onScreen = false;
            }
        }

        private int getScreenX() {
            return screenX;
        }

        private int getScreenY() {
            return screenY;
        }

        private boolean isOnScreen() {
            return onScreen;
        }

        private void setScreenPosition(int x, int y) {
            screenX = x;
            screenY = y;
            onScreen = true;
        }

        private void clearOnScreen() {
            onScreen = false;
        }
    }

    /**
     * Each factory sets exactly one of target or targetBlock, and addTarget branches on which one
     * is non-null.
     */
    private record TargetCandidate(
            @Nullable LivingEntity target,
            @Nullable BlockPos targetBlock,
            double angularScore,
            double distanceSquared) {
        private static TargetCandidate forEntity(
                LivingEntity target,
                double angularScore,
                double distanceSquared) {
            return new TargetCandidate(target, null, angularScore, distanceSquared);
        }

        private static TargetCandidate forBlock(
                BlockPos target,
                double angularScore,
                double distanceSquared) {
            return new TargetCandidate(null, target, angularScore, distanceSquared);
        }
    }

    /**
     * This stores samples oldest first, under the display name captured when the history was
     * created. lastTick drives eviction and age pruning.
     */
    private static final class TrailHistory {
        private final ArrayDeque<TrailPoint> points = new ArrayDeque<>();
        private final String name;
        private int lastTick;

        private TrailHistory(String name) {
            this.name = name;
        }
    }

    /**
     * connectedToPrevious is false after a jump of more than 16 blocks, which breaks the drawn
     * line at that point.
     */
    private record TrailPoint(Vec3 position, int tick, boolean connectedToPrevious) {}

    private record TrailEntity(int entityId, UUID entityUuid) {}

    /**
     * This holds the cached result, the tick of the next recheck, and the tick the trace ran,
     * which pruning uses for age.
     */
    private record LineOfSightCache(boolean blocked, int nextCheckTick, int lastCheckedTick) {}
}
