/*
 * Maps a count of hits to one of three progression tiers. Each tier holds a title, the hit count
 * that unlocks it and the count at which the next tier begins, and fromHits picks the highest tier
 * whose threshold is met.
 */
package com.tacz.deadeye.common;

public enum DeadEyeTier {
    TIER_1(1, "Scout", 0, 150),
    TIER_2(2, "Gunslinger", 150, 450),
    TIER_3(3, "Legend", 450, Integer.MAX_VALUE);

    private final int number;
    private final String title;
    private final int unlockHits;
    private final int nextTierHits;

    DeadEyeTier(int number, String title, int unlockHits, int nextTierHits) {
        this.number = number;
        this.title = title;
        this.unlockHits = unlockHits;
        this.nextTierHits = nextTierHits;
    }

    public static DeadEyeTier fromHits(int hits) {
        if (hits >= TIER_3.unlockHits) {
            return TIER_3;
        }
        if (hits >= TIER_2.unlockHits) {
            return TIER_2;
        }
        return TIER_1;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public int getUnlockHits() {
        return unlockHits;
    }

    public int getNextTierHits() {
        return nextTierHits;
    }

    public boolean isUnlockedBy(int hits) {
        return hits >= unlockHits;
    }

    /**
     * Returns the fraction of the way from this tier's unlock count to the next, clamped to [0,1].
     * E.g. TIER_2 with 300 hits gives (300-150)/300 = 0.5. TIER_3 returns 1 before dividing by its
     * huge span.
     */
    public float progress(int hits) {
        if (this == TIER_3) {
            return 1.0F;
        }
        int span = nextTierHits - unlockHits;
        int progress = Math.max(0, Math.min(span, hits - unlockHits));
        return progress / (float) span;
    }
}
