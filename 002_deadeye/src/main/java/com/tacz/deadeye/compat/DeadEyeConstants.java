/*
 * Holds shared tuning numbers for the meter, core, drain levels, regeneration, targeting and the
 * Eagle Eye and quick-draw timings. It also maps a core value to a recharge multiplier. Per-tick
 * drain is looked up in GameplayConfig instead of being fixed here.
 */
package com.tacz.deadeye.compat;

import com.tacz.deadeye.config.GameplayConfig;

public final class DeadEyeConstants {
    public static final String MOD_ID = "tacz_deadeye";

    public static final float MAX_METER = 100f;
    public static final float MAX_CORE = 100f;
    public static final int MAX_DRAIN_LEVEL = 5;
    /**
     * 2400 ticks is two minutes at 20 ticks per second.
     */
    public static final long USAGE_TICKS_PER_DRAIN_LEVEL = 2400;
    public static final float CORE_USE_DRAIN_PER_TICK = 0.01f;
    public static final float CORE_KILL_REWARD = 10f;
    public static final float KILL_REWARD = 7f;
    public static final float RECHARGE_PENALTY_PER_FIVE_CORE = 0.04f;
    public static final float PASSIVE_REGEN_AMOUNT = 1f;
    public static final int METER_REGEN_INTERVAL_TICKS = 300;
    public static final int CORE_REGEN_INTERVAL_TICKS = 600;
    public static final double MAX_TARGET_DISTANCE = 96.0;
    public static final int MAX_MARKERS = 16;
    public static final int SYNC_INTERVAL_TICKS = 5;
    public static final int DEFAULT_EAGLE_EYE_DURATION_TICKS = 200;
    public static final int EAGLE_EYE_COOLDOWN_TICKS = 60;
    public static final int EAGLE_EYE_REJECT_FLASH_TICKS = 7;
    /**
     * 72000 ticks, one hour at 20 ticks per second.
     */
    public static final int MAX_EAGLE_EYE_DURATION_TICKS = 20 * 60 * 60;
    public static final long TARGET_SNAP_DURATION_MILLIS = 150L;
    public static final int QUICK_DRAW_INTENT_TICKS = 10;
    public static final int QUICK_DRAW_BUILDUP_TICKS = 50;

    public static float drainPerTick(int level) {
        return GameplayConfig.drainPerTick(level);
    }

    public static float rechargeMultiplier(float core) {
        // Core values outside 0 to 100 are clamped first, so negative or overflowing core cannot
        // push the multiplier past its bounds.
        float clampedCore = Math.max(0f, Math.min(MAX_CORE, core));
        // Example: core 73 gives floor(27.0001 / 5) = 5 tranches, so the multiplier is 1 − 0.2 =
        // 0.8. The 0.0001 keeps float noise just above a multiple of 5 from losing a tranche.
        int fivePointTranches = Math.min(20, (int) Math.floor((MAX_CORE - clampedCore + 0.0001f) / 5f));
        // Full core gives 0 tranches and a multiplier of 1. Empty core gives 20 tranches, 1 − 0.8
        // = 0.2, which also equals the floor.
        return Math.max(0.2f, 1f - fivePointTranches * RECHARGE_PENALTY_PER_FIVE_CORE);
    }

    private DeadEyeConstants() {
    }
}
