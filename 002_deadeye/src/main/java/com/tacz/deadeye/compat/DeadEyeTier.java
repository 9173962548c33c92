/*
 * Maps a cumulative hit count to one of four tiers and reports each tier's unlock threshold, next
 * threshold and fractional progress. Every overload that takes explicit thresholds first forces
 * them to be strictly increasing, with tier 2 at least 1. The no-argument forms read the
 * thresholds from GameplayConfig and delegate to those overloads, so both paths apply the same
 * clamping.
 */
package com.tacz.deadeye.compat;

import com.tacz.deadeye.config.GameplayConfig;

public enum DeadEyeTier {
    TIER_1(1, "Scout"),
    TIER_2(2, "Gunslinger"),
    TIER_3(3, "Sharpshooter"),
    TIER_4(4, "Legend");

    private final int number;
    private final String title;

    DeadEyeTier(int number, String title) {
        this.number = number;
        this.title = title;
    }

    public static DeadEyeTier fromHits(int hits) {
        return fromHits(hits, GameplayConfig.tier2RequiredHits(), GameplayConfig.tier3RequiredHits(),
                GameplayConfig.tier4RequiredHits());
    }

    /**
     * The thresholds are clamped before any comparison: tier2=0, tier3=0 and tier4=5 become 1, 2
     * and 5, so 1 hit gives TIER_2 and 2 hits give TIER_3. The checks run from the highest tier
     * down, so the first match wins.
     */
    public static DeadEyeTier fromHits(int hits, int tier2, int tier3, int tier4) {
        tier2 = Math.max(1, tier2);
        tier3 = Math.max(tier2 + 1, tier3);
        tier4 = Math.max(tier3 + 1, tier4);
        if (hits >= tier4) return TIER_4;
        if (hits >= tier3) return TIER_3;
        if (hits >= tier2) return TIER_2;
        return TIER_1;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public int getUnlockHits() {
        return getUnlockHits(GameplayConfig.tier2RequiredHits(), GameplayConfig.tier3RequiredHits(),
                GameplayConfig.tier4RequiredHits());
    }

    /**
     * TIER_1 always unlocks at 0 hits; the other tiers use the clamped thresholds.
     */
    public int getUnlockHits(int tier2, int tier3, int tier4) {
        tier2 = Math.max(1, tier2);
        tier3 = Math.max(tier2 + 1, tier3);
        tier4 = Math.max(tier3 + 1, tier4);
        return switch (this) {
            case TIER_1 -> 0;
            case TIER_2 -> tier2;
            case TIER_3 -> tier3;
            case TIER_4 -> tier4;
        };
    }

    public int getNextTierHits() {
        return getNextTierHits(GameplayConfig.tier2RequiredHits(), GameplayConfig.tier3RequiredHits(),
                GameplayConfig.tier4RequiredHits());
    }

    public int getNextTierHits(int tier2, int tier3, int tier4) {
        tier2 = Math.max(1, tier2);
        tier3 = Math.max(tier2 + 1, tier3);
        tier4 = Math.max(tier3 + 1, tier4);
        return switch (this) {
            case TIER_1 -> tier2;
            case TIER_2 -> tier3;
            case TIER_3 -> tier4;
            // The top tier has no next threshold, so MAX_VALUE marks it as unreachable.
            case TIER_4 -> Integer.MAX_VALUE;
        };
    }

    /**
     * This uses the configured thresholds, so TIER_1 is unlocked by any count of zero or more.
     */
    public boolean isUnlockedBy(int hits) {
        return hits >= getUnlockHits();
    }

    public float progress(int hits) {
        return progress(hits, GameplayConfig.tier2RequiredHits(), GameplayConfig.tier3RequiredHits(),
                GameplayConfig.tier4RequiredHits());
    }

    /**
     * The result is the fraction of the way from this tier's unlock to the next one. With
     * thresholds 10, 25 and 50, TIER_2 at 15 hits gives (15-10)/(25-10) ≈ 0.33. The result is
     * clamped to 0..1, and the span is at least 1 because clamping keeps the thresholds
     * increasing. TIER_4 returns early, so the MAX_VALUE end is never used.
     */
    public float progress(int hits, int tier2, int tier3, int tier4) {
        if (this == TIER_4) return 1.0f;
        int start = getUnlockHits(tier2, tier3, tier4);
        int end = getNextTierHits(tier2, tier3, tier4);
        int span = end - start;
        return (float) Math.max(0, Math.min(span, hits - start)) / span;
    }
}
