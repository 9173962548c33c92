/*
 * Builds the server gameplay ForgeConfigSpec and exposes its values as ready-to-use numbers. The
 * static block nests progression, durationSeconds and eagleEye inside gameplay and binds each
 * typed field to the built SPEC; the getters read the spec on every call. drainPerTick turns a
 * per-level duration into meter points per tick, and the tier getters clamp each requirement above
 * the previous tier's.
 */
package com.tacz.deadeye.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server-wide gameplay settings. Durations that still hold the previous
 * defaults are replaced with the current defaults when first read.
 */
public final class GameplayConfig {
    /**
     * These entries are matched by position against DEFAULT_DURATIONS, since index level-1 in both
     * arrays belongs to the same drain level. Both arrays must keep five entries in level order.
     */
    private static final double[] LEGACY_DURATIONS = {50.0D, 55.55555555555556D, 62.5D, 71.42857142857143D, 83.33333333333333D};
    private static final double[] DEFAULT_DURATIONS = {23.03039929152717D, 25.658350974743115D, 28.30094339716982D, 30.958424017657027D,
            34.70439503472633D};

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue KILL_METER_REFILL_PERCENT;
    public static final ForgeConfigSpec.DoubleValue KILL_CORE_REFILL_PERCENT;
    public static final ForgeConfigSpec.DoubleValue LEVEL_1_DURATION_SECONDS;
    public static final ForgeConfigSpec.DoubleValue LEVEL_2_DURATION_SECONDS;
    public static final ForgeConfigSpec.DoubleValue LEVEL_3_DURATION_SECONDS;
    public static final ForgeConfigSpec.DoubleValue LEVEL_4_DURATION_SECONDS;
    public static final ForgeConfigSpec.DoubleValue LEVEL_5_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue TIER_2_REQUIRED_HITS;
    public static final ForgeConfigSpec.IntValue TIER_3_REQUIRED_HITS;
    public static final ForgeConfigSpec.IntValue TIER_4_REQUIRED_HITS;
    public static final ForgeConfigSpec.DoubleValue EAGLE_EYE_COOLDOWN_SECONDS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("World/server-wide Dead Eye gameplay settings.").push("gameplay");
        KILL_METER_REFILL_PERCENT = builder.comment("Dead Eye meter percentage restored by a confirmed kill or scored TaCZ humanoid target while Dead Eye is inactive.")
                .defineInRange("killMeterRefillPercent", 7.0D, 0.0D, 100.0D);
        KILL_CORE_REFILL_PERCENT = builder.comment("Dead Eye core percentage restored by a confirmed kill or scored TaCZ humanoid target while Dead Eye is inactive.")
                .defineInRange("killCoreRefillPercent", 10.0D, 0.0D, 100.0D);
        // progression is nested inside gameplay, and the pop() after the tier entries closes only
        // progression.
        builder.comment("Confirmed hit/kill/target-score totals required to unlock each advanced Dead Eye tier.")
                .push("progression");
        TIER_2_REQUIRED_HITS = builder
                .comment("Total confirmed hits required for Tier 2 (Gunslinger).")
                .defineInRange("tier2RequiredHits", 150, 1, 1_000_000_000);
        TIER_3_REQUIRED_HITS = builder
                .comment("Total confirmed hits required for Tier 3 (Sharpshooter). Runtime always keeps this above the Tier 2 requirement.")
                .defineInRange("sharpshooterRequiredHits", 300, 2, 1_000_000_000);
        TIER_4_REQUIRED_HITS = builder
                .comment("Total confirmed hits required for Tier 4 (Legend). Runtime always keeps this above the Tier 3 requirement.")
                .defineInRange("legendRequiredHits", 450, 3, 1_000_000_000);
        builder.pop();
        builder.comment("Seconds a full 100-point Dead Eye meter lasts at each drain level. Values are server-authoritative.")
                .push("durationSeconds");
        LEVEL_1_DURATION_SECONDS = defineDuration(builder, "level1", DEFAULT_DURATIONS[0]);
        LEVEL_2_DURATION_SECONDS = defineDuration(builder, "level2", DEFAULT_DURATIONS[1]);
        LEVEL_3_DURATION_SECONDS = defineDuration(builder, "level3", DEFAULT_DURATIONS[2]);
        LEVEL_4_DURATION_SECONDS = defineDuration(builder, "level4", DEFAULT_DURATIONS[3]);
        LEVEL_5_DURATION_SECONDS = defineDuration(builder, "level5", DEFAULT_DURATIONS[4]);
        builder.pop();
        builder.comment("World/server-wide Eagle Eye timing.").push("eagleEye");
        EAGLE_EYE_COOLDOWN_SECONDS = builder
                .comment("Cooldown after Eagle Eye ends. Set to 0 to disable the cooldown.")
                .defineInRange("cooldownSeconds", 3.0D, 0.0D, 3600.0D);
        // Closes both eagleEye and the enclosing gameplay section. If a nested push is added or
        // removed, this count must still match the sections left open.
        builder.pop(2);
        SPEC = builder.build();
    }

    private static ForgeConfigSpec.DoubleValue defineDuration(ForgeConfigSpec.Builder builder, String name, double defaultValue) {
        // Every drain-level duration shares the range 1 to 3600 seconds, which keeps the divisor
        // in drainPerTick above zero.
        return builder.defineInRange(name, defaultValue, 1.0D, 3600.0D);
    }

    /**
     * Returns the meter points drained per tick, with drainLevel clamped to 1..5 (0 becomes 1, 9
     * becomes 5). A full 100-point meter lasting duration seconds at 20 ticks per second gives 100
     * / (duration * 20). For example, a stored 50.0 at level 1 matches its legacy entry, is
     * replaced by 23.0304 and saved through set, giving about 0.2171 per tick.
     */
    public static float drainPerTick(int drainLevel) {
        int level = Math.max(1, Math.min(5, drainLevel));
        ForgeConfigSpec.DoubleValue selected = switch (level) {
            case 2 -> LEVEL_2_DURATION_SECONDS;
            case 3 -> LEVEL_3_DURATION_SECONDS;
            case 4 -> LEVEL_4_DURATION_SECONDS;
            case 5 -> LEVEL_5_DURATION_SECONDS;
            default -> LEVEL_1_DURATION_SECONDS;
        };
        double duration = selected.get();
        // A value still equal to the previous default is replaced with the current default and saved.
        if (Math.abs(duration - LEGACY_DURATIONS[level - 1]) < 0.000001D) {
            duration = DEFAULT_DURATIONS[level - 1];
            selected.set(duration);
        }
        return (float) (100.0D / (duration * 20.0D));
    }

    /**
     * The percent value comes back unchanged as a float, and the spec range keeps it within 0 to
     * 100.
     */
    public static float killMeterRefill() {
        return KILL_METER_REFILL_PERCENT.get().floatValue();
    }

    public static float killCoreRefill() {
        return KILL_CORE_REFILL_PERCENT.get().floatValue();
    }

    public static int tier2RequiredHits() {
        return Math.max(1, TIER_2_REQUIRED_HITS.get());
    }

    /**
     * Forces a strictly increasing chain of requirements. With tier 2 at 150 and a configured tier
     * 3 of 100, this returns 151; a tier 4 set to 3 then becomes 152.
     */
    public static int tier3RequiredHits() {
        return Math.max(tier2RequiredHits() + 1, TIER_3_REQUIRED_HITS.get());
    }

    public static int tier4RequiredHits() {
        return Math.max(tier3RequiredHits() + 1, TIER_4_REQUIRED_HITS.get());
    }

    public static int eagleEyeCooldownTicks() {
        // Converts seconds to ticks at 20 per second and rounds the result: 3.0 gives 60, 0.07
        // gives 1, and 0 yields 0 ticks, which disables the cooldown.
        return Math.max(0, (int) Math.round(EAGLE_EYE_COOLDOWN_SECONDS.get() * 20.0D));
    }

    private GameplayConfig() {
    }
}
