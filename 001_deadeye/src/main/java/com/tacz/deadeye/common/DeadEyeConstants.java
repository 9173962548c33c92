/*
 * Holds the shared tuning values, in ticks and percent points, plus two formulas: meter drain per
 * tick and the scaling applied to kill recharge.
 */
package com.tacz.deadeye.common;

public final class DeadEyeConstants {
    public static final String MOD_ID = "tacz_deadeye";
    public static final float MAX_METER = 100.0F;
    public static final float MAX_CORE = 100.0F;
    public static final int MAX_DRAIN_LEVEL = 5;
    public static final long USAGE_TICKS_PER_DRAIN_LEVEL = 2400L;
    public static final float CORE_USE_DRAIN_PER_TICK = 0.01F;
    public static final float CORE_KILL_REWARD = 10.0F;
    public static final float KILL_REWARD = 7.0F;
    public static final float RECHARGE_PENALTY_PER_FIVE_CORE = 0.04F;
    public static final float REGEN_PER_TICK = 0.0F;
    public static final double MAX_TARGET_DISTANCE = 96.0D;
    public static final int MAX_MARKERS = 16;
    public static final int SYNC_INTERVAL_TICKS = 5;
    public static final int DEFAULT_EAGLE_EYE_DURATION_TICKS = 200;
    public static final int EAGLE_EYE_COOLDOWN_TICKS = 60;
    public static final int EAGLE_EYE_REJECT_FLASH_TICKS = 7;
    public static final int MAX_EAGLE_EYE_DURATION_TICKS = 72000;
    public static final int TRAIL_HISTORY_TICKS = 200;

    private DeadEyeConstants() {
    }

    /**
     * The level is clamped to 1..5 and the drain is (11 - level) / 20, so level 1 drains 0.5 per
     * tick and level 5 drains 0.3.
     */
    public static float drainPerTick(int level) {
        int clamped = Math.max(1, Math.min(MAX_DRAIN_LEVEL, level));
        return (11.0F - clamped) / 20.0F;
    }

    // Each 5 points of missing core lowers the recharge, down to 20%
    public static float rechargeMultiplier(float core) {
        float missing = MAX_CORE - Math.max(0.0F, Math.min(MAX_CORE, core));
        // The 0.0001 nudge keeps an exact multiple of 5 from flooring one step low. For example,
        // core 62 leaves 38 missing, which is 7 steps and a multiplier of 1 - 0.28 = 0.72, while
        // core 0 gives 20 steps and 0.2.
        int missingSteps = Math.min(20, (int) Math.floor((missing + 0.0001F) / 5.0F));
        return Math.max(0.2F, 1.0F - missingSteps * RECHARGE_PENALTY_PER_FIVE_CORE);
    }
}
