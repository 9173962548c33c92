/*
 * Keeps the client-side state and draws the visuals for two modes, Dead Eye targeting and Eagle
 * Eye tracking. Server packets arrive through handleSync, handleEagleState and the three volley
 * handlers, which overwrite the cached hits, meter, core and marker state. Between syncs, getMeter
 * and getCore predict drain from the time elapsed since meterSyncNanos. Each client tick records
 * entity trails, revalidates markers, handles key presses and switches gamma and looping ambience
 * on or off; render events then refresh highlighted targets, add sweep markers, project markers to
 * the screen and draw filters, the meter and marker crosses. Markers build up in MARKERS until a
 * volley method sends them under a fresh request id, and any response carrying another id is
 * ignored. All state is static and shared, so resetClientState runs on logout and on every tick
 * with no local player.
 */
package com.tacz.deadeye.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.common.DeadEyeConstants;
import com.tacz.deadeye.common.DeadEyeTier;
import com.tacz.deadeye.mixin.OptionInstanceAccessor;
import com.tacz.deadeye.network.C2SExecuteProjectileVolley;
import com.tacz.deadeye.network.DeadEyeNetwork;
import com.tacz.deadeye.network.MarkerData;
import com.tacz.deadeye.sound.ModSounds;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.animation.statemachine.AnimationStateMachine;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.init.ModBlocks;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class DeadEyeClient {
    private static final String KEY_CATEGORY = "key.categories.tacz_deadeye";
    /**
     * Read in onClientTick, where each press does the first of these that applies: end Dead Eye,
     * end Eagle Eye, ask to start Dead Eye, or ask to start Eagle Eye.
     */
    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.tacz_deadeye.toggle",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            280,
            KEY_CATEGORY
    );
    /**
     * Opens DeadEyeInfoScreen from onClientTick; onRawKey gives a second route to the same screen
     * through its own modifier check.
     */
    public static final KeyMapping INFO_KEY = new KeyMapping(
            "key.tacz_deadeye.info",
            KeyConflictContext.UNIVERSAL,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            258,
            KEY_CATEGORY
    );
    private static final int AMBER = 0xFFE7A33A;
    /**
     * Painted targets in the order they were added. paintCrosshairTarget caps the list at
     * MAX_MARKERS, server volley responses prune it, and validateMarkersAgainstHitboxes removes
     * invalid entries when no volley is pending.
     */
    private static final List<ClientMarker> MARKERS = new ArrayList<>();
    /**
     * Always replaced with a new immutable set and never mutated, so readers such as isHighlighted
     * see one consistent snapshot.
     */
    private static volatile Set<Integer> highlightedEntityIds = Set.of();
    private static int hits;
    /**
     * syncedMeter, syncedCore and syncedUsageTicks hold the last server values; the getters
     * predict from them together with meterSyncNanos.
     */
    private static float syncedMeter = DeadEyeConstants.MAX_METER;
    private static float syncedCore = DeadEyeConstants.MAX_CORE;
    private static long syncedUsageTicks;
    private static boolean active;
    private static boolean deadEyeInfinite;
    /**
     * System.nanoTime of the last sync or local zeroing; drain prediction measures from this
     * point.
     */
    private static long meterSyncNanos = System.nanoTime();
    /**
     * End time of the level-up flash, on the same clock that renderLevelFlash reads.
     */
    private static long levelFlashEndMillis;
    /**
     * Last finite, positive FOV seen by captureActualFov; 70 until the first such event arrives.
     */
    private static double actualFovDegrees = 70.0D;
    private static int nextMarkerId = 1;
    private static int nextRequestId = 1;
    /**
     * Set to -1 when no volley is pending. In that state handleVolleyEnd accepts any request id.
     */
    private static int currentRequestId = -1;
    /**
     * While true, no new volley or manual paint starts. Markers that fail validation are also
     * kept, only flagged, so server responses can still remove them by id.
     */
    private static boolean volleyInFlight;
    private static DeadEyeLoopSound loopSound;
    private static EagleEyeLoopSound eagleLoopSound;
    /**
     * Gamma value saved by the first applyGamma call; null means no override is in place.
     */
    private static Double originalGamma;
    /**
     * Key of the entity or block last painted by the tier 2 sweep, so that a crosshair resting on
     * one target adds only one marker.
     */
    private static String lastSweepTargetKey;
    private static boolean eagleEyeActive;
    private static int eagleEyeRemainingTicks;
    private static int eagleEyeCooldownTicks;
    private static int eagleEyeMaxDurationTicks = DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
    private static boolean eagleEyeInfinite;
    /**
     * Counts down once per client tick; while it is positive the blue filter is drawn even with
     * Eagle Eye off.
     */
    private static int eagleEyeRejectedFlashTicks;
    /**
     * Client tick counter used to timestamp trail points and to age out histories.
     */
    private static int trailTick;
    /**
     * Label of the trail nearest the view ray in the last renderEagleTrails pass, or null when no
     * trail is close enough.
     */
    private static String lookedAtTrailLabel;
    /**
     * Keyed by entity UUID, so a trail survives changes of the numeric entity id.
     */
    private static final Map<UUID, TrailHistory> TRAILS = new HashMap<>();

    private DeadEyeClient() {
    }

    public static int getHits() {
        return hits;
    }

    /**
     * While active and not infinite, subtracts elapsed seconds times drainPerTick×20 from the
     * synced value. For example, with syncedMeter 80, a drainPerTick of 0.1 and 3 s elapsed, the
     * result is 80 − 3×2 = 74. The Math.max with 0 keeps a negative elapsed time from adding
     * charge.
     */
    public static float getMeter() {
        double elapsedSeconds = Math.max(0.0D, (System.nanoTime() - meterSyncNanos) / 1_000_000_000.0D);
        float drainPerSecond = DeadEyeConstants.drainPerTick(getDrainLevel()) * 20.0F;
        float predicted = active && !deadEyeInfinite ? syncedMeter - (float)(elapsedSeconds * drainPerSecond) : syncedMeter;
        return Mth.m_14036_(predicted, 0.0F, DeadEyeConstants.MAX_METER);
    }

    public static float getCore() {
        if (!active || deadEyeInfinite) {
            return syncedCore;
        }
        // Predicts the core drain locally: slow while the meter still has charge, full drain rate afterwards.
        double elapsedSeconds = Math.max(0.0D, (System.nanoTime() - meterSyncNanos) / 1_000_000_000.0D);
        float drainPerSecond = DeadEyeConstants.drainPerTick(getDrainLevel()) * 20.0F;
        // secondsOnMeter is the share of elapsed time before the predicted meter runs out. With
        // syncedMeter 10 and drainPerSecond 2 it caps at 5 s, so after 8 s the core loses 5 s at
        // CORE_USE_DRAIN_PER_TICK×20 and 3 s at the full drain rate.
        double secondsOnMeter = syncedMeter > 0.0F ? Math.min(elapsedSeconds, syncedMeter / drainPerSecond) : 0.0D;
        double secondsOnCore = Math.max(0.0D, elapsedSeconds - secondsOnMeter);
        float predicted = syncedCore
                - (float)(secondsOnMeter * DeadEyeConstants.CORE_USE_DRAIN_PER_TICK * 20.0D)
                - (float)(secondsOnCore * drainPerSecond);
        return Mth.m_14036_(predicted, 0.0F, DeadEyeConstants.MAX_CORE);
    }

    /**
     * Adds one level for each USAGE_TICKS_PER_DRAIN_LEVEL of synced usage, giving 1 to 5 at most.
     * Usage of 2.5 times that constant gives 1 + 2 = 3.
     */
    public static int getDrainLevel() {
        return 1 + (int)Math.min(4L, syncedUsageTicks / DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL);
    }

    public static long getUsageTicks() {
        return syncedUsageTicks;
    }

    /**
     * Also requires predicted charge, so the mode reads as off once both predictions reach zero,
     * before the server confirms it.
     */
    public static boolean isActive() {
        return active && (getMeter() > 0.0F || getCore() > 0.0F);
    }

    public static boolean isHighlighted(Entity entity) {
        return isActive() && highlightedEntityIds.contains(entity.m_19879_());
    }

    public static boolean isEagleEyeActive() {
        return eagleEyeActive;
    }

    /**
     * Covers every living entity except the local player that passes m_6084_, with no range or
     * line-of-sight test.
     */
    public static boolean isEagleHighlighted(Entity entity) {
        return eagleEyeActive
                && entity instanceof LivingEntity
                && entity != Minecraft.m_91087_().f_91074_
                && entity.m_6084_();
    }

    /**
     * Needs a player, an active mode, no pending volley, at least one marker, a tier above TIER_1
     * and a held gun. The request id is stored and volleyInFlight set only after sending; from
     * then on, responses carrying this id are accepted and other volleys are blocked.
     */
    public static boolean tryExecuteVolley() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null
                || !isActive()
                || volleyInFlight
                || MARKERS.isEmpty()
                || DeadEyeTier.fromHits(hits) == DeadEyeTier.TIER_1) {
            return false;
        }

        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }

        int requestId = positiveIncrementRequestId();
        List<MarkerData> packetMarkers = MARKERS.stream()
                .map(ClientMarker::data)
                .toList();
        ResourceLocation gunId = gun.getGunId(stack);
        DeadEyeNetwork.sendExecuteVolley(requestId, player.m_150109_().f_35977_, gunId, packetMarkers);
        currentRequestId = requestId;
        volleyInFlight = true;
        return true;
    }

    /**
     * startingUse tells the start of item use apart from its release. A crossbow qualifies only at
     * start and only if CrossbowItem.m_40932_ holds. A bow or trident qualifies only on release
     * while it is the item in use, with m_21252_ at least 3 for a bow and 10 for a trident. Any
     * other item or phase returns false without sending anything.
     */
    public static boolean tryExecuteProjectileVolley(boolean startingUse) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null
                || !isActive()
                || volleyInFlight
                || MARKERS.isEmpty()
                || DeadEyeTier.fromHits(hits) == DeadEyeTier.TIER_1) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        C2SExecuteProjectileVolley.Kind kind;
        if (stack.m_41720_() instanceof CrossbowItem && startingUse && CrossbowItem.m_40932_(stack)) {
            kind = C2SExecuteProjectileVolley.Kind.CROSSBOW;
        } else if (stack.m_41720_() instanceof BowItem && !startingUse && player.m_6117_()
                && player.m_21211_() == stack && player.m_21252_() >= 3) {
            kind = C2SExecuteProjectileVolley.Kind.BOW;
        } else if (stack.m_41720_() instanceof TridentItem && !startingUse && player.m_6117_()
                && player.m_21211_() == stack && player.m_21252_() >= 10) {
            kind = C2SExecuteProjectileVolley.Kind.TRIDENT;
        } else {
            return false;
        }

        int requestId = positiveIncrementRequestId();
        DeadEyeNetwork.sendExecuteProjectileVolley(requestId, player.m_150109_().f_35977_, kind,
                MARKERS.stream().map(ClientMarker::data).toList());
        currentRequestId = requestId;
        volleyInFlight = true;
        // Only the release path calls m_5810_ on the player; the crossbow start path leaves its
        // use alone.
        if (!startingUse) {
            player.m_5810_();
        }
        return true;
    }

    public static void handleSync(int serverHits, float serverMeter, float serverCore, long serverUsageTicks,
                                  boolean serverActive, boolean serverInfinite) {
        // Negative hits or usage become 0, and non-finite meter or core values become 0 before
        // they reach the range call.
        hits = Math.max(0, serverHits);
        syncedMeter = Mth.m_14036_(Float.isFinite(serverMeter) ? serverMeter : 0.0F, 0.0F, DeadEyeConstants.MAX_METER);
        syncedCore = Mth.m_14036_(Float.isFinite(serverCore) ? serverCore : 0.0F, 0.0F, DeadEyeConstants.MAX_CORE);
        syncedUsageTicks = Math.max(0L, serverUsageTicks);
        deadEyeInfinite = serverInfinite;
        // Restarts drain prediction from the newly synced values.
        meterSyncNanos = System.nanoTime();
        // The server's active flag is kept only while some charge remains; setActive plays the end
        // effects if this switches the mode off.
        setActive(serverActive && (syncedMeter > 0.0F || syncedCore > 0.0F));
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Copies the synced values into the player's capability data and then calls clearDirty
            // on it.
            DeadEyeDataProvider.ifPresent(player, data -> {
                data.setHits(hits);
                data.setMeter(syncedMeter);
                data.setCore(syncedCore);
                data.setUsageTicks(syncedUsageTicks);
                data.setActive(active);
                data.setDeadEyeInfinite(deadEyeInfinite);
                data.clearDirty();
            });
        }
    }

    public static void handleLevelUp(int tier) {
        // The flash lasts 1150 ms, the same span renderLevelFlash divides by to fade it.
        levelFlashEndMillis = Util.m_137550_() + 1_150L;
    }

    public static void handleEagleState(boolean serverActive, int remainingTicks, int cooldownTicks,
                                        int maxDurationTicks, boolean infinite, boolean rejectedPulse) {
        // Negative tick counts become 0, and the maximum duration is at least 1.
        eagleEyeActive = serverActive;
        eagleEyeRemainingTicks = Math.max(0, remainingTicks);
        eagleEyeCooldownTicks = Math.max(0, cooldownTicks);
        eagleEyeMaxDurationTicks = Math.max(1, maxDurationTicks);
        eagleEyeInfinite = infinite;
        // A rejected request starts the blue reject flash and plays AMBIENCE2 once.
        if (rejectedPulse) {
            eagleEyeRejectedFlashTicks = DeadEyeConstants.EAGLE_EYE_REJECT_FLASH_TICKS;
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119752_(ModSounds.AMBIENCE2.get(), 1.0F));
        }
        // When Eagle Eye turns off, the loop sound and trail label are cleared at once instead of
        // on the next tick or frame.
        if (!eagleEyeActive) {
            stopEagleAmbience();
            lookedAtTrailLabel = null;
        }
    }

    /**
     * Responses for any request other than the current one are dropped. Markers the server did not
     * accept are removed. If none were accepted, volleyInFlight becomes false, but
     * currentRequestId stays set until handleVolleyEnd.
     */
    public static void handleVolleyBegin(int requestId, int[] acceptedMarkerIds) {
        if (requestId != currentRequestId) {
            return;
        }
        Set<Integer> accepted = new HashSet<>();
        for (int id : acceptedMarkerIds) {
            accepted.add(id);
        }
        MARKERS.removeIf(marker -> !accepted.contains(marker.data().markerId()));
        volleyInFlight = !accepted.isEmpty();
    }

    /**
     * Removes the marker that was just fired at and plays the held gun's local shot animation and
     * sound, once per shot.
     */
    public static void handleVolleyShot(int requestId, int markerId) {
        if (requestId != currentRequestId) {
            return;
        }
        MARKERS.removeIf(marker -> marker.data().markerId() == markerId);
        playLocalTaCZShotFeedback();
    }

    public static void handleVolleyEnd(int requestId, String reason) {
        // Accepted when the id matches, or when no request is pending.
        if (requestId != currentRequestId && currentRequestId != -1) {
            return;
        }
        MARKERS.clear();
        volleyInFlight = false;
        currentRequestId = -1;
        // Reasons other than blank and the four normal endings are shown to the player with
        // underscores turned into spaces; a reason "out_of_range" would read "Dead Eye: out of
        // range".
        if (reason != null && !reason.isBlank() && !"complete".equals(reason)
                && !"completed".equals(reason) && !"completed_partial".equals(reason)
                && !"cancelled".equals(reason)) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                player.m_5661_(Component.m_237113_("Dead Eye: " + reason.replace('_', ' ')), true);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Works only at END phase, so each tick is handled once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            // With no local player, every piece of state is reset on each such tick.
            resetClientState();
            return;
        }

        // Trails and marker validation are updated every tick, whether or not either mode is on.
        trailTick++;
        recordTrailHistory(minecraft.f_91073_, player);
        validateMarkersAgainstHitboxes(minecraft.f_91073_);
        if (eagleEyeRejectedFlashTicks > 0) {
            eagleEyeRejectedFlashTicks--;
        }

        // Without a supported weapon in either hand the toggle key switches Eagle Eye instead.
        while (TOGGLE_KEY.m_90859_()) {
            // Turning Dead Eye off takes effect locally at once. Turning it on only sends a
            // request, and the mode starts when handleSync reports it active.
            if (isActive()) {
                setActive(false);
                DeadEyeNetwork.sendToggle(false);
            } else if (eagleEyeActive) {
                DeadEyeNetwork.sendEagleToggle(false);
            } else if ((deadEyeInfinite || getMeter() > 0.0F || getCore() > 0.0F)
                    && isSupportedWeapon(player.m_21205_())) {
                DeadEyeNetwork.sendToggle(true);
            } else if (!isSupportedWeapon(player.m_21205_()) && !isSupportedWeapon(player.m_21206_())) {
                DeadEyeNetwork.sendEagleToggle(true);
            }
        }
        while (INFO_KEY.m_90859_()) {
            openInfoScreen();
        }

        // Once the prediction shows both pools empty, they are zeroed locally and the mode ends
        // without waiting for the server.
        if (active && !deadEyeInfinite && getMeter() <= 0.0F && getCore() <= 0.0F) {
            syncedMeter = 0.0F;
            syncedCore = 0.0F;
            meterSyncNanos = System.nanoTime();
            setActive(false);
        }

        // Gamma and ambience are applied again every tick; applyGamma stores the original value
        // only the first time.
        if (isActive()) {
            applyGamma();
            ensureAmbiencePlaying();
        } else {
            highlightedEntityIds = Set.of();
            restoreGamma();
            stopAmbience();
        }
        if (eagleEyeActive) {
            ensureEagleAmbiencePlaying();
        } else {
            stopEagleAmbience();
        }
    }

    @SubscribeEvent
    public static void onRawKey(InputEvent.Key event) {
        // press of Tab with the Alt modifier bit set
        if (event.getAction() != 1) {
            return;
        }
        // Reads raw key events, so it works apart from how INFO_KEY is bound.
        if (event.getKey() == 258 && (event.getModifiers() & 4) != 0) {
            openInfoScreen();
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // middle mouse button press with no screen open
        if (event.getAction() != 1
                || event.getButton() != 2
                || minecraft.f_91080_ != null) {
            return;
        }
        // Manual painting is for tier 3 only; tier 2 paints automatically from onRenderLevel.
        if (DeadEyeTier.fromHits(hits) != DeadEyeTier.TIER_3 || !isActive() || volleyInFlight) {
            return;
        }
        // The click is cancelled only when a marker was added, so a middle click that paints
        // nothing keeps its normal effect.
        if (paintCrosshairTarget(false)) {
            event.setCanceled(true);
        }
    }

    /**
     * Lowest priority, so it records the FOV after other listeners have changed it; the view cone
     * in updateHighlightedTargets then matches what is on screen.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void captureActualFov(ViewportEvent.ComputeFov event) {
        if (Double.isFinite(event.getFOV()) && event.getFOV() > 0.0D) {
            actualFovDegrees = event.getFOV();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // All world-side work happens once per frame, at the AFTER_PARTICLES stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (isActive()) {
            updateHighlightedTargets(event.getCamera(), event.getPartialTick());
            // The tier 2 sweep paints whatever the crosshair rests on, but not during a volley.
            // Any other tier or state clears the sweep key so the next sweep starts fresh.
            if (DeadEyeTier.fromHits(hits) == DeadEyeTier.TIER_2 && !volleyInFlight) {
                paintCrosshairTarget(true);
            } else {
                lastSweepTargetKey = null;
            }
        } else {
            lastSweepTargetKey = null;
        }
        if (eagleEyeActive) {
            renderEagleTrails(event.getPoseStack(), event.getCamera());
        } else {
            lookedAtTrailLabel = null;
        }
        // Validation runs again here so projection uses this frame's entity boxes rather than
        // those of the last tick.
        validateMarkersAgainstHitboxes(Minecraft.m_91087_().f_91073_);
        updateMarkerScreenPositions(event);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        // Drawing order: filters first, then marker crosses, the trail label, the meter and the
        // level flash on top.
        if (isActive()) {
            renderAmberFilter(graphics, width, height);
        }
        if (eagleEyeActive || eagleEyeRejectedFlashTicks > 0) {
            renderBlueFilter(graphics, width, height);
        }
        renderHudMarkers(graphics, width, height);
        if (eagleEyeActive && lookedAtTrailLabel != null) {
            graphics.m_280137_(minecraft.f_91062_, "Trail: " + lookedAtTrailLabel, width / 2,
                    height / 2 + 14, 0xFF72C7FF);
        }
        renderMeter(graphics, width, height);
        renderLevelFlash(graphics, width, height);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        resetClientState();
    }

    /**
     * Only the change from on to off has effects. It plays END, clears highlights and the sweep
     * key, restores gamma and stops ambience. Markers are kept while a volley is in flight so the
     * server's responses can still remove them by id.
     */
    private static void setActive(boolean enabled) {
        boolean changed = active != enabled;
        active = enabled;
        if (changed && !enabled) {
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119752_(ModSounds.END.get(), 1.0F));
            highlightedEntityIds = Set.of();
            lastSweepTargetKey = null;
            restoreGamma();
            stopAmbience();
            if (!volleyInFlight) {
                MARKERS.clear();
            }
        }
    }

    /**
     * Returns every field to its starting value and undoes gamma and both loop sounds. Called on
     * logout and on every tick without a player.
     */
    private static void resetClientState() {
        active = false;
        hits = 0;
        syncedMeter = DeadEyeConstants.MAX_METER;
        syncedCore = DeadEyeConstants.MAX_CORE;
        syncedUsageTicks = 0L;
        deadEyeInfinite = false;
        meterSyncNanos = System.nanoTime();
        highlightedEntityIds = Set.of();
        lastSweepTargetKey = null;
        MARKERS.clear();
        volleyInFlight = false;
        currentRequestId = -1;
        eagleEyeActive = false;
        eagleEyeRemainingTicks = 0;
        eagleEyeCooldownTicks = 0;
        eagleEyeMaxDurationTicks = DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
        eagleEyeInfinite = false;
        eagleEyeRejectedFlashTicks = 0;
        TRAILS.clear();
        lookedAtTrailLabel = null;
        restoreGamma();
        stopAmbience();
        stopEagleAmbience();
    }

    private static void openInfoScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Skipped when the screen is already open, so a held or repeated key does not stack
        // screens.
        if (minecraft.f_91074_ != null && !(minecraft.f_91080_ instanceof DeadEyeInfoScreen)) {
            minecraft.m_91152_(new DeadEyeInfoScreen());
        }
    }

    /**
     * Highlights living targets that pass isValidEnemy, lie within the view cone, are closer than
     * 96 blocks to the camera and have a clear block line from the player's eye to their box
     * centre. The result replaces highlightedEntityIds each frame.
     */
    private static void updateHighlightedTargets(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null || !isSupportedWeapon(player.m_21205_())) {
            highlightedEntityIds = Set.of();
            return;
        }

        Vec3 cameraPosition = camera.m_90583_();
        Vector3f rawLook = camera.m_253058_();
        Vec3 look = new Vec3(rawLook.x(), rawLook.y(), rawLook.z()).m_82541_();
        Vec3 eye = player.m_20299_(partialTick);
        // half of the current field of view as a cosine threshold
        double cosineLimit = Math.cos(Math.toRadians(Mth.m_14008_(actualFovDegrees, 1.0D, 179.0D) * 0.5D));
        AABB search = player.m_20191_().m_82400_(DeadEyeConstants.MAX_TARGET_DISTANCE);
        Set<Integer> visible = new HashSet<>();

        for (LivingEntity target : level.m_6443_(LivingEntity.class, search, candidate -> isValidEnemy(player, candidate))) {
            Vec3 center = target.m_20191_().m_82399_();
            Vec3 cameraToTarget = center.m_82546_(cameraPosition);
            double distanceSquared = cameraToTarget.m_82556_();
            // 9216 is 96 squared. The lower bound skips a target sitting at the camera, whose
            // direction could not be normalised.
            if (distanceSquared > 9216.0D
                    || distanceSquared < 0.000001D) {
                continue;
            }
            if (look.m_82526_(cameraToTarget.m_82541_()) < cosineLimit) {
                continue;
            }
            // Sight is tested from the interpolated eye position while the cone uses the camera
            // position, so the two can differ in third-person views.
            if (hasDirectBlockLine(level, eye, center, null)) {
                visible.add(target.m_19879_());
            }
        }
        highlightedEntityIds = Set.copyOf(visible);
    }

    /**
     * Besides the entity's own checks, it rejects allies via m_7307_, players failing m_5833_ or
     * m_7500_, and tamable animals for which m_21830_ with this player holds.
     */
    private static boolean isValidEnemy(LocalPlayer player, LivingEntity candidate) {
        if (candidate == player || !candidate.m_6084_() || !candidate.m_6097_() || player.m_7307_(candidate)) {
            return false;
        }
        if (candidate instanceof Player other && (other.m_5833_() || other.m_7500_())) {
            return false;
        }
        return !(candidate instanceof TamableAnimal tameable && tameable.m_21830_(player));
    }

    /**
     * Casts from the camera along the view for MAX_TARGET_DISTANCE. The block hit caps the entity
     * search, so entities behind a wall are not picked, and only currently highlighted living
     * entities qualify. An entity hit takes priority over a block. With automatic true, a target
     * matching lastSweepTargetKey is skipped. Manual clicks do not check the key, so repeated
     * clicks can mark the same target several times.
     */
    private static boolean paintCrosshairTarget(boolean automatic) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (player == null || level == null || MARKERS.size() >= DeadEyeConstants.MAX_MARKERS) {
            return false;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 start = camera.m_90583_();
        Vector3f rawView = camera.m_253058_();
        Vec3 view = new Vec3(rawView.x(), rawView.y(), rawView.z()).m_82541_();
        Vec3 end = start.m_82549_(view.m_82490_(DeadEyeConstants.MAX_TARGET_DISTANCE));

        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A block miss leaves the entity search at 9216, 96 squared.
        double entityDistanceSquared = blockHit.m_6662_() == HitResult.Type.MISS
                ? 9216.0D
                : start.m_82557_(blockHit.m_82450_());
        AABB rayBounds = new AABB(start, end).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(player, start, end, rayBounds,
                candidate -> candidate instanceof LivingEntity && highlightedEntityIds.contains(candidate.m_19879_()),
                entityDistanceSquared);

        if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity entity) {
            String sweepKey = "entity:" + entity.m_19879_();
            if (automatic && sweepKey.equals(lastSweepTargetKey)) {
                return false;
            }
            if (automatic) {
                lastSweepTargetKey = sweepKey;
            }
            AABB box = entity.m_20191_();
            Vec3 hit = entityHit.m_82450_();
            // The hit point is stored as fractions of the box, so the marker moves with the
            // entity. A hit 0.3 past minX on a 0.6-wide box gives nx = 0.5.
            float nx = normalized(hit.f_82479_, box.f_82288_, box.f_82291_);
            float ny = normalized(hit.f_82480_, box.f_82289_, box.f_82292_);
            float nz = normalized(hit.f_82481_, box.f_82290_, box.f_82293_);
            addMarker(MarkerData.entity(positiveIncrementMarkerId(), entity.m_19879_(), nx, ny, nz));
            return true;
        }

        // Block markers keep the exact world hit point, not fractions.
        if (blockHit.m_6662_() == HitResult.Type.BLOCK && isValidTargetBlock(level, blockHit)) {
            BlockPos pos = blockHit.m_82425_();
            String sweepKey = "block:" + pos.m_121878_();
            if (automatic && sweepKey.equals(lastSweepTargetKey)) {
                return false;
            }
            if (automatic) {
                lastSweepTargetKey = sweepKey;
            }
            addMarker(MarkerData.targetBlockWorldPoint(positiveIncrementMarkerId(), pos, blockHit.m_82450_()));
            return true;
        }

        // Looking at nothing clears the sweep key, so looking away and back paints the same target
        // again.
        if (automatic) {
            lastSweepTargetKey = null;
        }
        return false;
    }

    /**
     * Accepts only the TARGET block with STAND set and a hit face whose m_122424_ equals the
     * block's FACING.
     */
    private static boolean isValidTargetBlock(ClientLevel level, BlockHitResult hit) {
        BlockState state = level.m_8055_(hit.m_82425_());
        return state.m_60713_(ModBlocks.TARGET.get())
                && state.m_61143_(TargetBlock.STAND)
                && hit.m_82434_().m_122424_() == state.m_61143_(TargetBlock.FACING);
    }

    /**
     * The HIT sound confirms each new marker.
     */
    private static void addMarker(MarkerData marker) {
        MARKERS.add(new ClientMarker(marker));
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(ModSounds.HIT.get(), 1.0F));
    }

    /**
     * With no level, every marker is dropped. Entity markers rebuild their point inside the
     * current box through pointIn and stay valid only while the entity is living, its box has
     * nonzero size on all three axes and the point lies within the box grown by 0.0001. Block
     * markers need the target block with STAND still set; facing is not rechecked. The loop works
     * on a copy because it removes from MARKERS.
     */
    private static void validateMarkersAgainstHitboxes(@Nullable ClientLevel level) {
        if (level == null) {
            MARKERS.clear();
            return;
        }
        for (ClientMarker marker : List.copyOf(MARKERS)) {
            MarkerData data = marker.data();
            Vec3 position = null;
            boolean valid;
            if (data.type() == MarkerData.Type.ENTITY) {
                Entity entity = level.m_6815_(data.entityId());
                if (entity instanceof LivingEntity living && living.m_6084_()) {
                    AABB bounds = living.m_20191_();
                    position = data.pointIn(bounds);
                    valid = bounds.m_82362_() > 0.0D && bounds.m_82376_() > 0.0D && bounds.m_82385_() > 0.0D
                            && bounds.m_82400_(0.0001D).m_82390_(position);
                } else {
                    valid = false;
                }
            } else {
                BlockPos pos = data.blockPos();
                BlockState state = level.m_8055_(pos);
                position = data.blockPoint();
                valid = state.m_60713_(ModBlocks.TARGET.get()) && state.m_61143_(TargetBlock.STAND);
            }
            marker.setValidation(valid, position);
            // During a volley, invalid markers stay in the list, flagged so they are neither
            // projected nor drawn.
            if (!valid && !volleyInFlight) {
                MARKERS.remove(marker);
            }
        }
    }

    /**
     * Returns the position of value within min..max as a fraction. The 0.00001 floor on size stops
     * a division by zero for a flat box, and the result then goes through m_14008_ with 0 and 1.
     */
    private static float normalized(double value, double min, double max) {
        double size = Math.max(max - min, 0.00001D);
        return (float)Mth.m_14008_((value - min) / size, 0.0D, 1.0D);
    }

    /**
     * The line counts as clear if the ray misses, if it hits acceptedBlock, or if the hit is not
     * nearer than end. The 0.04 slack on squared distance lets a hit right at the target count:
     * with end at 25 and a hit at 24.97, 24.97 + 0.04 ≥ 25, so the line is clear.
     */
    private static boolean hasDirectBlockLine(ClientLevel level, Vec3 start, Vec3 end, @Nullable BlockPos acceptedBlock) {
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, Minecraft.m_91087_().f_91074_));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return true;
        }
        if (acceptedBlock != null && hit.m_82425_().equals(acceptedBlock)) {
            return true;
        }
        return start.m_82557_(hit.m_82450_()) + 0.04D >= start.m_82557_(end);
    }

    /**
     * Draws a red cross for each marker that is both valid and projected. Each bar spans from −5
     * to 6 by 2 units under a 0.5 scale, about 5.5 pixels long, with its own rotation value
     * applied between the two bars. The pose transforms are wrapped in a pair of calls around each
     * marker.
     */
    private static void renderHudMarkers(GuiGraphics graphics, int width, int height) {
        if (MARKERS.isEmpty()) {
            return;
        }
        for (ClientMarker marker : List.copyOf(MARKERS)) {
            if (!marker.validOnHitbox() || !marker.projected()) {
                continue;
            }
            int x = marker.screenX();
            int y = marker.screenY();
            int half = 5;
            int thickness = 2;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x, y, 0.0F);
            graphics.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(45.0F));
            graphics.m_280509_(-half, -thickness / 2, half + 1, thickness - thickness / 2, 0xFFFF2E24);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90.0F));
            graphics.m_280509_(-half, -thickness / 2, half + 1, thickness - thickness / 2, 0xFFFF2E24);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Builds a view-projection from the event's pose matrix moved by the negative camera position,
     * so world points map straight into clip space. Width and height come from the same window
     * calls as onRenderGui, so the screen positions line up with the HUD pass.
     */
    private static void updateMarkerScreenPositions(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        Vec3 cameraPosition = event.getCamera().m_90583_();
        Matrix4f view = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
        view.translate((float)-cameraPosition.f_82479_, (float)-cameraPosition.f_82480_, (float)-cameraPosition.f_82481_);
        Matrix4f viewProjection = new Matrix4f(event.getProjectionMatrix()).mul(view);
        for (ClientMarker marker : MARKERS) {
            // Each marker's projection is cleared first, so one that goes off-screen is not drawn
            // at a stale spot.
            marker.clearProjection();
            Vec3 position = marker.validatedPosition();
            if (!marker.validOnHitbox() || position == null) {
                continue;
            }
            Vector4f clip = viewProjection.transform(new Vector4f((float)position.f_82479_, (float)position.f_82480_,
                    (float)position.f_82481_, 1.0F));
            // behind the camera or degenerate
            if (!Float.isFinite(clip.w) || clip.w <= 0.0001F) {
                continue;
            }
            float ndcX = clip.x / clip.w;
            float ndcY = clip.y / clip.w;
            // Points outside −1..1 in normalised device coordinates are off-screen and left
            // unprojected.
            if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY)
                    || ndcX < -1.0F || ndcX > 1.0F || ndcY < -1.0F || ndcY > 1.0F) {
                continue;
            }
            // Y is flipped for screen space. On a 480×270 screen, ndcX 0.5 gives (0.25 + 0.5)×480
            // = 360 and ndcY 0.5 gives (0.5 − 0.25)×270 = 67.5, both then passed to m_14143_.
            int screenX = Mth.m_14143_((ndcX * 0.5F + 0.5F) * width);
            int screenY = Mth.m_14143_((0.5F - ndcY * 0.5F) * height);
            marker.setProjection(screenX, screenY);
        }
    }

    /**
     * Runs every tick whether or not Eagle Eye is on, so trails already exist when it starts.
     */
    private static void recordTrailHistory(@Nullable ClientLevel level, LocalPlayer player) {
        if (level == null) {
            TRAILS.clear();
            return;
        }
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof LivingEntity living) || entity == player || !living.m_6084_()) {
                continue;
            }
            // Players are labelled by name and other entities by their type's description; the
            // label is refreshed every tick.
            String label = living instanceof Player ? living.m_7755_().getString()
                    : living.m_6095_().m_20676_().getString();
            TrailHistory history = TRAILS.computeIfAbsent(living.m_20148_(), ignored -> new TrailHistory(label));
            history.label = label;
            history.lastSeenTick = trailTick;
            // Each trail point sits at half the entity's height.
            Vec3 point = living.m_20182_().m_82520_(0.0D, living.m_20206_() * 0.5D, 0.0D);
            // A point is added only after moving more than 0.05 blocks, since 0.0025 is 0.05
            // squared, so a standing entity does not fill the deque.
            if (history.points.isEmpty() || history.points.peekLast().position.m_82557_(point) > 0.0025D) {
                history.points.addLast(new TrailPoint(point, trailTick));
            }
            // Points are removed from the oldest end once they are more than TRAIL_HISTORY_TICKS
            // old, and whole histories are dropped after going unseen for that long.
            while (!history.points.isEmpty()
                    && trailTick - history.points.peekFirst().tick > DeadEyeConstants.TRAIL_HISTORY_TICKS) {
                history.points.removeFirst();
            }
        }
        TRAILS.values().removeIf(history ->
                trailTick - history.lastSeenTick > DeadEyeConstants.TRAIL_HISTORY_TICKS);
    }

    /**
     * Draws each history as line segments in world space, offset by the negative camera position,
     * and picks the label of the trail point nearest the view ray.
     */
    private static void renderEagleTrails(PoseStack poseStack, Camera camera) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || TRAILS.isEmpty()) {
            lookedAtTrailLabel = null;
            return;
        }
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());
        Vec3 cameraPosition = camera.m_90583_();
        Vector3f rawLook = camera.m_253058_();
        Vec3 look = new Vec3(rawLook.x(), rawLook.y(), rawLook.z()).m_82541_();
        String bestLabel = null;
        double bestLookScore = Double.POSITIVE_INFINITY;

        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPosition.f_82479_, -cameraPosition.f_82480_, -cameraPosition.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        for (TrailHistory history : TRAILS.values()) {
            TrailPoint previous = null;
            for (TrailPoint point : history.points) {
                // skip segments longer than 16 blocks (teleports)
                if (previous != null && previous.position.m_82557_(point.position) <= 256.0D) {
                    trailLine(consumer, pose, normal, previous.position, point.position);
                }
                previous = point;
                // the trail point closest to the view ray, by angular offset, gives the label shown
                Vec3 relative = point.position.m_82546_(cameraPosition);
                double along = relative.m_82526_(look);
                if (along > 0.0D) {
                    double perpendicularSquared = Math.max(0.0D, relative.m_82556_() - along * along);
                    // The score is squared perpendicular offset over squared distance along the
                    // ray. A point 10 blocks ahead and 0.4 off the ray scores 0.16 / 100 = 0.0016,
                    // below 0.0019, so it can supply the label.
                    double score = perpendicularSquared / (along * along);
                    if (score < bestLookScore && score < 0.0019D) {
                        bestLookScore = score;
                        bestLabel = history.label;
                    }
                }
            }
        }
        poseStack.m_85849_();
        // The lines buffer is ended here, so the segments are drawn within this render stage.
        buffers.m_109912_(RenderType.m_110504_());
        lookedAtTrailLabel = bestLabel;
    }

    private static void trailLine(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                                  Vec3 start, Vec3 end) {
        // The lines shader widens a segment across its normal, so the normal is the segment's
        // direction.
        Vec3 direction = end.m_82546_(start).m_82541_();
        // Points are stored oldest first, so the dimmer, more transparent start colour makes each
        // segment brighten towards the newer point.
        consumer.m_252986_(pose, (float)start.f_82479_, (float)start.f_82480_, (float)start.f_82481_)
                .m_6122_(0x46, 0xAA, 0xFF, 0xD2)
                .m_252939_(normal, (float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_)
                .m_5752_();
        consumer.m_252986_(pose, (float)end.f_82479_, (float)end.f_82480_, (float)end.f_82481_)
                .m_6122_(0x5F, 0xCD, 0xFF, 0xEB)
                .m_252939_(normal, (float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_)
                .m_5752_();
    }

    /**
     * Covers guns known to IGun plus the vanilla bow, crossbow and trident; the volley methods
     * decide what each can do.
     */
    private static boolean isSupportedWeapon(ItemStack stack) {
        return IGun.getIGunOrNull(stack) != null
                || stack.m_41720_() instanceof BowItem
                || stack.m_41720_() instanceof CrossbowItem
                || stack.m_41720_() instanceof TridentItem;
    }

    /**
     * A faint full-screen tint, then 8 nested frames that fade towards the centre. On a 480×270
     * screen, edge = max(22, 270/11 = 24) = 24, so frames step 3 pixels inward, are 3 pixels
     * thick, and their alpha falls 72, 63, 54 … 9.
     */
    private static void renderAmberFilter(GuiGraphics graphics, int width, int height) {
        graphics.m_280509_(0, 0, width, height, 0x1FE79B27);
        int edge = Math.max(22, Math.min(width, height) / 11);
        // vignette: concentric frames fading out towards the centre
        for (int i = 0; i < 8; i++) {
            int alpha = (int)(72.0F * (1.0F - i / 8.0F));
            int color = (alpha << 24) | 0x008B4B12;
            int inset = i * edge / 8;
            int thickness = Math.max(2, edge / 8);
            graphics.m_280509_(inset, inset, width - inset, inset + thickness, color);
            graphics.m_280509_(inset, height - inset - thickness, width - inset, height - inset, color);
            graphics.m_280509_(inset, inset, inset + thickness, height - inset, color);
            graphics.m_280509_(width - inset - thickness, inset, width - inset, height - inset, color);
        }
    }

    /**
     * Same geometry as renderAmberFilter, in blue, drawn for Eagle Eye and for the reject flash.
     */
    private static void renderBlueFilter(GuiGraphics graphics, int width, int height) {
        graphics.m_280509_(0, 0, width, height, 0x1F257EDB);
        int edge = Math.max(22, Math.min(width, height) / 11);
        for (int i = 0; i < 8; i++) {
            int alpha = (int)(72.0F * (1.0F - i / 8.0F));
            int color = (alpha << 24) | 0x00164E8B;
            int inset = i * edge / 8;
            int thickness = Math.max(2, edge / 8);
            graphics.m_280509_(inset, inset, width - inset, inset + thickness, color);
            graphics.m_280509_(inset, height - inset - thickness, width - inset, height - inset, color);
            graphics.m_280509_(inset, inset, inset + thickness, height - inset, color);
            graphics.m_280509_(width - inset - thickness, inset, width - inset, height - inset, color);
        }
    }

    /**
     * A thin core bar sits above a 182-wide meter bar whose fill uses the 180 inner pixels; a
     * fraction of 0.5 fills 90 of them. The label shows the rounded meter value and the drain
     * level, in amber while active.
     */
    private static void renderMeter(GuiGraphics graphics, int width, int height) {
        int barWidth = 182;
        int left = width / 2 - barWidth / 2;
        int top = height - 46;
        float fraction = getMeter() / DeadEyeConstants.MAX_METER;
        float coreFraction = getCore() / DeadEyeConstants.MAX_CORE;

        graphics.m_280509_(left, top - 4, left + barWidth, top - 2, 0xFF310708);
        int coreFilled = Mth.m_14143_(barWidth * coreFraction);
        if (coreFilled > 0) {
            graphics.m_280509_(left, top - 4, left + coreFilled, top - 2, 0xFFE3262E);
        }
        graphics.m_280509_(left, top, left + barWidth, top + 7, 0xCC1A130D);
        graphics.m_280509_(left + 1, top + 1, left + barWidth - 1, top + 6, 0xFF3B2A18);
        int filled = Mth.m_14143_((barWidth - 2) * fraction);
        if (filled > 0) {
            graphics.m_280509_(left + 1, top + 1, left + 1 + filled, top + 6, AMBER);
            graphics.m_280509_(left + 1, top + 1, left + 1 + filled, top + 2, 0xFFFFD27A);
        }
        String label = "DEAD EYE " + Math.round(getMeter()) + "%  |  DRAIN " + getDrainLevel();
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, label, width / 2, top - 9,
                isActive() ? AMBER : 0xFFB69161);
    }

    private static void renderLevelFlash(GuiGraphics graphics, int width, int height) {
        long remaining = levelFlashEndMillis - Util.m_137550_();
        if (remaining <= 0L) {
            return;
        }
        // Alpha falls off with the square of the remaining share. With 575 ms left, progress is
        // 0.5 and alpha is 170 × 0.25 = 42.
        float progress = Mth.m_14036_(remaining / 1_150.0F, 0.0F, 1.0F);
        int alpha = Mth.m_14045_((int)(170.0F * progress * progress), 0, 170);
        graphics.m_280509_(0, 0, width, height, (alpha << 24) | 0x00E09A2D);
    }

    /**
     * Stores the option's value only when none is stored yet, so calling this every tick keeps the
     * first value. It then writes 1.5 through OptionInstanceAccessor.
     */
    private static void applyGamma() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (originalGamma == null) {
            originalGamma = minecraft.f_91066_.m_231927_().m_231551_();
        }
        ((OptionInstanceAccessor)minecraft.f_91066_.m_231927_()).taczDeadEye$setValue(1.5D);
    }

    /**
     * Writes the stored value back and forgets it, so a second call does nothing.
     */
    private static void restoreGamma() {
        if (originalGamma == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ((OptionInstanceAccessor)minecraft.f_91066_.m_231927_()).taczDeadEye$setValue(originalGamma);
        originalGamma = null;
    }

    /**
     * A new loop instance is started when none exists or when m_120403_ reports the old one is not
     * playing.
     */
    private static void ensureAmbiencePlaying() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (loopSound == null || !minecraft.m_91106_().m_120403_(loopSound)) {
            loopSound = new DeadEyeLoopSound();
            minecraft.m_91106_().m_120367_(loopSound);
        }
    }

    private static void stopAmbience() {
        if (loopSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(loopSound);
            loopSound = null;
        }
    }

    private static void ensureEagleAmbiencePlaying() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (eagleLoopSound == null || !minecraft.m_91106_().m_120403_(eagleLoopSound)) {
            eagleLoopSound = new EagleEyeLoopSound();
            minecraft.m_91106_().m_120367_(eagleLoopSound);
        }
    }

    private static void stopEagleAmbience() {
        if (eagleLoopSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(eagleLoopSound);
            eagleLoopSound = null;
        }
    }

    /**
     * Plays local effects for one volley shot with the held gun: triggers "shoot" on its animation
     * state machine, plays the silenced or normal shot sound depending on the SilenceModifier
     * cache entry, then posts a client-side GunFireEvent. Returns without effect if the gun, its
     * display or its gun data is missing.
     */
    private static void playLocalTaCZShotFeedback() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) {
            return;
        }
        ItemStack stack = player.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }
        GunDisplayInstance display = TimelessAPI.getGunDisplay(stack).orElse(null);
        GunData gunData = TimelessAPI.getClientGunIndex(gun.getGunId(stack))
                .map(ClientGunIndex::getGunData)
                .orElse(null);
        if (display == null || gunData == null) {
            return;
        }

        AnimationStateMachine<?> stateMachine = display.getAnimationStateMachine();
        if (stateMachine != null) {
            stateMachine.trigger("shoot");
        }

        boolean silenced = false;
        AttachmentCacheProperty cache = IGunOperator.fromLivingEntity(player).getCacheProperty();
        if (cache != null) {
            Pair<Integer, Boolean> silence = cache.getCache(SilenceModifier.ID);
            silenced = silence != null && Boolean.TRUE.equals(silence.right());
        }
        if (silenced) {
            SoundPlayManager.playSilenceSound(player, display, gunData);
        } else {
            SoundPlayManager.playShootSound(player, display, gunData);
        }
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, stack, LogicalSide.CLIENT));
    }

    /**
     * Returns the current id and then advances it, wrapping back to 1 after 1,000,000,000 or on
     * overflow so ids stay positive.
     */
    private static int positiveIncrementMarkerId() {
        int id = nextMarkerId++;
        if (nextMarkerId <= 0 || nextMarkerId > 1_000_000_000) {
            nextMarkerId = 1;
        }
        return id;
    }

    /**
     * Wraps to 1 only on overflow, so ids stay positive and -1 stays free to mean no pending
     * request.
     */
    private static int positiveIncrementRequestId() {
        int id = nextRequestId++;
        if (nextRequestId <= 0) {
            nextRequestId = 1;
        }
        return id;
    }

    /**
     * Wraps one marker's server data with the state worked out each frame: whether it still sits
     * on a valid hitbox, where that is in the world, and its screen position.
     */
    private static final class ClientMarker {
        private final MarkerData data;
        private Vec3 validatedPosition;
        private boolean validOnHitbox;
        private int screenX;
        private int screenY;
        private boolean projected;

        private ClientMarker(MarkerData data) {
            this.data = data;
        }

        private MarkerData data() {
            return data;
        }

        private Vec3 validatedPosition() {
            return validatedPosition;
        }

        private boolean validOnHitbox() {
            return validOnHitbox;
        }

        /**
         * An invalid result clears the position and projection, so the marker is neither projected
         * nor drawn.
         */
        private void setValidation(boolean valid, @Nullable Vec3 position) {
            this.validOnHitbox = valid;
            this.validatedPosition = valid ? position : null;
            if (!valid) {
                this.projected = false;
            }
        }

        private int screenX() {
            return screenX;
        }

        private int screenY() {
            return screenY;
        }

        private boolean projected() {
            return projected;
        }

        private void setProjection(int x, int y) {
            this.screenX = x;
            this.screenY = y;
            this.projected = true;
        }

        private void clearProjection() {
            this.projected = false;
        }
    }

    private record TrailPoint(Vec3 position, int tick) {
    }

    /**
     * One entity's recent positions, oldest first, with the tick it was last recorded;
     * recordTrailHistory uses that tick to age the history out.
     */
    private static final class TrailHistory {
        private final ArrayDeque<TrailPoint> points = new ArrayDeque<>();
        private String label;
        private int lastSeenTick;

        private TrailHistory(String label) {
            this.label = label;
        }
    }
}
