/*
 * Per-player Dead Eye state: a hit count that unlocks tiers, a meter and core that regenerate
 * while inactive, a usage count that raises the drain level, Eagle Eye timers, preference flags
 * and optional balance overrides. Every setter clamps its input and sets the dirty flag only on a
 * real change, so callers can poll isDirty and then reset it with clearDirty. An override of -1
 * means unset, and its getter then reads GameplayConfig. serializeNBT, applyPersistentNBT and
 * copyPersistentFrom move only persistent fields, and loading or copying resets runtime flags and
 * timers.
 */
package com.tacz.deadeye.capability;

import com.tacz.deadeye.compat.DeadEyeConstants;
import com.tacz.deadeye.compat.DeadEyeTier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

public final class DeadEyeData {
    /**
     * NBT key names. If one changes, existing saves no longer find that value and it loads as its
     * default.
     */
    private static final String HITS_KEY = "deadEyeHits";
    private static final String TIER_KEY = "selectedDeadEyeTier";
    private static final String METER_KEY = "deadEyeMeter";
    private static final String CORE_KEY = "deadEyeCore";
    private static final String USAGE_TICKS_KEY = "deadEyeUsageTicks";
    private static final String DEAD_EYE_INFINITE_KEY = "deadEyeInfinite";
    private static final String EAGLE_EYE_MAX_DURATION_KEY = "eagleEyeMaxDurationTicks";
    private static final String EAGLE_EYE_INFINITE_KEY = "eagleEyeInfinite";
    private static final String SIMPLE_HUD_KEY = "simpleHud";
    private static final String QUICK_DRAW_MULTIPLE_KEY = "quickDrawMultiple";
    private static final String MARSTON_SOUND_KEY = "marstonSound";
    private static final String KILL_METER_REFILL_KEY = "killMeterRefillOverride";
    private static final String KILL_CORE_REFILL_KEY = "killCoreRefillOverride";
    private static final String TIER2_REQUIREMENT_KEY = "tier2RequirementOverride";
    private static final String TIER3_REQUIREMENT_KEY = "tier3RequirementOverride";
    private static final String TIER4_REQUIREMENT_KEY = "tier4RequirementOverride";
    private static final String EAGLE_COOLDOWN_TICKS_KEY = "eagleCooldownTicksOverride";
    /**
     * The array index 0 to 4 is appended to this key, so five keys are written, one per drain
     * level.
     */
    private static final String DRAIN_DURATION_KEY = "drainDurationOverride";

    /**
     * Never negative. It is compared against the tier thresholds to find the unlocked tier.
     */
    private int hits;
    /**
     * 1-based selected tier. The setters and getTier keep it between 1 and the unlocked tier.
     */
    private int selectedTier = 1;
    /**
     * Meter and core start full on a fresh instance.
     */
    private float meter = DeadEyeConstants.MAX_METER;
    private float core = DeadEyeConstants.MAX_CORE;
    /**
     * Limited to 0..9600. Each USAGE_TICKS_PER_DRAIN_LEVEL ticks of it raise the drain level by
     * one.
     */
    private long usageTicks;
    private boolean active;
    private boolean deadEyeInfinite;
    private int eagleEyeMaxDurationTicks = DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
    private boolean eagleEyeInfinite;
    private boolean simpleHud;
    private boolean quickDrawMultiple;
    private boolean marstonSound;
    /**
     * A negative value means no override, and the matching getter then uses the GameplayConfig
     * value.
     */
    private float killMeterRefillOverride = -1.0F;
    private float killCoreRefillOverride = -1.0F;
    private int tier2RequirementOverride = -1;
    private int tier3RequirementOverride = -1;
    private int tier4RequirementOverride = -1;
    private int eagleCooldownTicksOverride = -1;
    /**
     * Drain duration override in seconds for each drain level, at index level - 1. A value of -1
     * keeps DeadEyeConstants.drainPerTick for that level.
     */
    private final float[] drainDurationOverrides = {-1.0F, -1.0F, -1.0F, -1.0F, -1.0F};
    /**
     * Runtime-only state. It is not written to NBT and is zeroed by deserializeNBT and
     * copyPersistentFrom.
     */
    private boolean eagleEyeActive;
    private int eagleEyeRemainingTicks;
    private int eagleEyeCooldownTicks;
    private int meterRegenTicks;
    private int coreRegenTicks;
    /**
     * Starts true, so a new instance reports a change at least once.
     */
    private boolean dirty = true;

    public int getHits() {
        return hits;
    }

    /**
     * Negative input becomes 0. The unlocked tier is computed both before and after the change so
     * the selection can be moved to match.
     */
    public void setHits(int newHits) {
        int clamped = Math.max(0, newHits);
        if (hits != clamped) {
            DeadEyeTier unlockedTier = getUnlockedTier();
            // If the highest unlocked tier was selected, keep following it after the change.
            boolean wasSelected = selectedTier == unlockedTier.getNumber();
            hits = clamped;
            DeadEyeTier newUnlockedTier = getUnlockedTier();
            // If the top tier was not selected, the selection is only lowered when it now exceeds
            // the unlocked tier. Example: tier 3 selected, hits drop so only tier 2 unlocks, and
            // the selection becomes 2.
            selectedTier = wasSelected ? newUnlockedTier.getNumber() : Math.min(selectedTier, newUnlockedTier.getNumber());
            dirty = true;
        }
    }

    /**
     * The guard stops hits + 1 from overflowing to a negative value. The count after the increment
     * is returned.
     */
    public int addHit() {
        if (hits < Integer.MAX_VALUE) {
            setHits(hits + 1);
        }
        return hits;
    }

    public float getMeter() {
        return meter;
    }

    public void setMeter(float newMeter) {
        // NaN or infinite input counts as 0 before the value is kept within 0 and MAX_METER.
        float clamped = Mth.m_14036_(Float.isFinite(newMeter) ? newMeter : 0.0F, 0.0F, DeadEyeConstants.MAX_METER);
        // Float.compare detects a real change, so an unchanged value leaves dirty alone.
        if (Float.compare(meter, clamped) != 0) {
            meter = clamped;
            dirty = true;
        }
    }

    public void addMeter(float amount) {
        // While Dead Eye is active, positive amounts are dropped, but negative amounts (drain)
        // still go through setMeter.
        if (active && amount > 0.0F) {
            return;
        }
        setMeter(meter + amount);
    }

    public float getCore() {
        return core;
    }

    public void setCore(float newCore) {
        float clamped = Mth.m_14036_(Float.isFinite(newCore) ? newCore : 0.0F, 0.0F, DeadEyeConstants.MAX_CORE);
        if (Float.compare(core, clamped) != 0) {
            core = clamped;
            dirty = true;
        }
    }

    public void addCore(float amount) {
        // Same rule as addMeter: while active, gains are ignored and losses apply.
        if (active && amount > 0.0F) {
            return;
        }
        setCore(core + amount);
    }

    public long getUsageTicks() {
        return usageTicks;
    }

    public void setUsageTicks(long newUsageTicks) {
        // The upper bound is 9600 ticks, which is eight minutes at 20 ticks per second.
        long clamped = Math.max(0L, Math.min(9600L, newUsageTicks));
        if (usageTicks != clamped) {
            usageTicks = clamped;
            dirty = true;
        }
    }

    public void addUsageTick() {
        // At the cap the value stays at 9600 and dirty is not raised again.
        setUsageTicks(usageTicks + 1L);
    }

    public int getDrainLevel() {
        // Level is 1 plus the number of completed usage blocks, capped at 5. Example: with 1200
        // ticks per level, 2500 usage ticks give 1 + 2 = 3.
        return 1 + (int)Math.min(4L, usageTicks / DeadEyeConstants.USAGE_TICKS_PER_DRAIN_LEVEL);
    }

    public float getDrainPerTick(int level) {
        // The level is kept within 1..MAX_DRAIN_LEVEL, then made into a 0-based index.
        int index = Mth.m_14045_(level, 1, DeadEyeConstants.MAX_DRAIN_LEVEL) - 1;
        float override = drainDurationOverrides[index];
        // An override of S seconds empties a full meter in S seconds: MAX_METER / (S * 20) per
        // tick. Example: a meter of 100 with S = 10 drains 0.5 per tick.
        return override > 0.0F ? DeadEyeConstants.MAX_METER / (override * 20.0F) : DeadEyeConstants.drainPerTick(index + 1);
    }

    public float getDrainDurationSeconds(int level) {
        // Inverse of getDrainPerTick. With an override set it returns those seconds, otherwise it
        // converts the constant rate to seconds.
        return DeadEyeConstants.MAX_METER / (getDrainPerTick(level) * 20.0F);
    }

    public void setDrainDurationSecondsOverride(int level, float seconds) {
        int index = Mth.m_14045_(level, 1, DeadEyeConstants.MAX_DRAIN_LEVEL) - 1;
        // Non-finite, zero or negative seconds clear the override to -1. Positive values are kept
        // within 1 to 3600.
        float clamped = Float.isFinite(seconds) && seconds > 0.0F ? Mth.m_14036_(seconds, 1.0F, 3600.0F) : -1.0F;
        if (Float.compare(drainDurationOverrides[index], clamped) != 0) {
            drainDurationOverrides[index] = clamped;
            dirty = true;
        }
    }

    public float getKillMeterRefill() {
        // The override applies whenever it is 0 or more, so an override of 0 gives no refill
        // instead of the config value.
        return killMeterRefillOverride >= 0.0F
            ? killMeterRefillOverride
            : com.tacz.deadeye.config.GameplayConfig.killMeterRefill();
    }

    public void setKillMeterRefillOverride(float value) {
        // Negative or non-finite input clears the override. Other values are kept within 0..100.
        float clamped = Float.isFinite(value) && value >= 0.0F ? Mth.m_14036_(value, 0.0F, 100.0F) : -1.0F;
        if (Float.compare(killMeterRefillOverride, clamped) != 0) {
            killMeterRefillOverride = clamped;
            dirty = true;
        }
    }

    public float getKillCoreRefill() {
        return killCoreRefillOverride >= 0.0F
            ? killCoreRefillOverride
            : com.tacz.deadeye.config.GameplayConfig.killCoreRefill();
    }

    public void setKillCoreRefillOverride(float value) {
        // Same rule as the meter refill override: negative or non-finite clears it, otherwise
        // 0..100.
        float clamped = Float.isFinite(value) && value >= 0.0F ? Mth.m_14036_(value, 0.0F, 100.0F) : -1.0F;
        if (Float.compare(killCoreRefillOverride, clamped) != 0) {
            killCoreRefillOverride = clamped;
            dirty = true;
        }
    }

    public int getTier2RequiredHits() {
        // Tier 2 overrides count only from 1 upward. Anything lower falls back to config.
        return tier2RequirementOverride >= 1
            ? tier2RequirementOverride
            : com.tacz.deadeye.config.GameplayConfig.tier2RequiredHits();
    }

    public void setTier2RequirementOverride(int value) {
        // Values below 1 clear the override, and larger ones are capped at one billion.
        int clamped = value >= 1 ? Math.min(value, 1000000000) : -1;
        if (tier2RequirementOverride != clamped) {
            tier2RequirementOverride = clamped;
            dirty = true;
        }
    }

    public int getTier3RequiredHits() {
        int required = tier3RequirementOverride >= 2
            ? tier3RequirementOverride
            : com.tacz.deadeye.config.GameplayConfig.tier3RequiredHits();
        // Tier 3 is forced to need at least one more hit than tier 2, so the thresholds stay
        // strictly increasing. Example: tier 2 at 50 and tier 3 configured at 30 gives 51.
        return Math.max(getTier2RequiredHits() + 1, required);
    }

    public void setTier3RequirementOverride(int value) {
        // The lower bound of 2 matches the getter, so any stored override is at least 2.
        int clamped = value >= 2 ? Math.min(value, 1000000000) : -1;
        if (tier3RequirementOverride != clamped) {
            tier3RequirementOverride = clamped;
            dirty = true;
        }
    }

    public int getTier4RequiredHits() {
        int required = tier4RequirementOverride >= 3
            ? tier4RequirementOverride
            : com.tacz.deadeye.config.GameplayConfig.tier4RequiredHits();
        // Chained through getTier3RequiredHits, so tier 4 always needs at least two more hits than
        // tier 2.
        return Math.max(getTier3RequiredHits() + 1, required);
    }

    public void setTier4RequirementOverride(int value) {
        int clamped = value >= 3 ? Math.min(value, 1000000000) : -1;
        if (tier4RequirementOverride != clamped) {
            tier4RequirementOverride = clamped;
            dirty = true;
        }
    }

    public int getEagleEyeCooldownTicksSetting() {
        return eagleCooldownTicksOverride >= 0
            ? eagleCooldownTicksOverride
            : com.tacz.deadeye.config.GameplayConfig.eagleEyeCooldownTicks();
    }

    public void setEagleEyeCooldownTicksOverride(int value) {
        // 0 is a valid override (no cooldown) and negative values clear it. The cap of 72000 ticks
        // is one hour.
        int clamped = value >= 0 ? Math.min(value, 72000) : -1;
        if (eagleCooldownTicksOverride != clamped) {
            eagleCooldownTicksOverride = clamped;
            dirty = true;
        }
    }

    /**
     * Each setter receives -1, which clears the override and raises dirty only where one was set.
     * selectedTier is not adjusted here, but getTier limits it when read.
     */
    public void resetBalanceOverrides() {
        setKillMeterRefillOverride(-1.0F);
        setKillCoreRefillOverride(-1.0F);
        setTier2RequirementOverride(-1);
        setTier3RequirementOverride(-1);
        setTier4RequirementOverride(-1);
        setEagleEyeCooldownTicksOverride(-1);
        for (int i = 1; i <= DeadEyeConstants.MAX_DRAIN_LEVEL; i++) {
            setDrainDurationSecondsOverride(i, -1.0F);
        }
    }

    /**
     * Each call counts one tick. While active, both counters reset, so regeneration starts its
     * interval over after Dead Eye ends. A resource below its maximum gains PASSIVE_REGEN_AMOUNT
     * each time its interval fills. A full resource keeps its counter at 0.
     */
    public void tickPassiveRegeneration() {
        if (active) {
            resetPassiveRegeneration();
            return;
        }
        if (meter < DeadEyeConstants.MAX_METER) {
            meterRegenTicks++;
            if (meterRegenTicks >= DeadEyeConstants.METER_REGEN_INTERVAL_TICKS) {
                meterRegenTicks = 0;
                // This addMeter call is never blocked by the active check, because the active case
                // already returned above.
                addMeter(DeadEyeConstants.PASSIVE_REGEN_AMOUNT);
            }
        } else {
            meterRegenTicks = 0;
        }
        if (core < DeadEyeConstants.MAX_CORE) {
            coreRegenTicks++;
            if (coreRegenTicks >= DeadEyeConstants.CORE_REGEN_INTERVAL_TICKS) {
                coreRegenTicks = 0;
                addCore(DeadEyeConstants.PASSIVE_REGEN_AMOUNT);
            }
        } else {
            coreRegenTicks = 0;
        }
    }

    public void resetPassiveRegeneration() {
        meterRegenTicks = 0;
        coreRegenTicks = 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean newActive) {
        // Activation is refused unless infinite mode is on or some meter or core is left.
        // Deactivation always succeeds.
        boolean resolved = newActive && (deadEyeInfinite || meter > 0.0F || core > 0.0F);
        if (active != resolved) {
            active = resolved;
            dirty = true;
        }
    }

    public boolean isDeadEyeInfinite() {
        return deadEyeInfinite;
    }

    public void setDeadEyeInfinite(boolean infinite) {
        if (deadEyeInfinite != infinite) {
            deadEyeInfinite = infinite;
            dirty = true;
        }
    }

    public int getEagleEyeMaxDurationTicks() {
        return eagleEyeMaxDurationTicks;
    }

    public void setEagleEyeMaxDurationTicks(int value) {
        // Kept within 1..MAX_EAGLE_EYE_DURATION_TICKS, so a zero or negative duration is never
        // stored.
        int clamped = Mth.m_14045_(value, 1, DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS);
        if (eagleEyeMaxDurationTicks != clamped) {
            eagleEyeMaxDurationTicks = clamped;
            dirty = true;
        }
    }

    public boolean isEagleEyeInfinite() {
        return eagleEyeInfinite;
    }

    public void setEagleEyeInfinite(boolean value) {
        if (eagleEyeInfinite != value) {
            eagleEyeInfinite = value;
            dirty = true;
        }
    }

    public boolean isSimpleHud() {
        return simpleHud;
    }

    public void setSimpleHud(boolean value) {
        if (simpleHud != value) {
            simpleHud = value;
            dirty = true;
        }
    }

    public boolean isQuickDrawMultiple() {
        return quickDrawMultiple;
    }

    public void setQuickDrawMultiple(boolean value) {
        if (quickDrawMultiple != value) {
            quickDrawMultiple = value;
            dirty = true;
        }
    }

    public boolean isMarstonSound() {
        return marstonSound;
    }

    public void setMarstonSound(boolean value) {
        if (marstonSound != value) {
            marstonSound = value;
            dirty = true;
        }
    }

    public boolean isEagleEyeActive() {
        return eagleEyeActive;
    }

    public void setEagleEyeActive(boolean value) {
        if (eagleEyeActive != value) {
            eagleEyeActive = value;
            dirty = true;
        }
    }

    public int getEagleEyeRemainingTicks() {
        return eagleEyeRemainingTicks;
    }

    public void setEagleEyeRemainingTicks(int value) {
        int clamped = Math.max(0, value);
        if (eagleEyeRemainingTicks != clamped) {
            eagleEyeRemainingTicks = clamped;
            dirty = true;
        }
    }

    public int getEagleEyeCooldownTicks() {
        return eagleEyeCooldownTicks;
    }

    public void setEagleEyeCooldownTicks(int value) {
        int clamped = Math.max(0, value);
        if (eagleEyeCooldownTicks != clamped) {
            eagleEyeCooldownTicks = clamped;
            dirty = true;
        }
    }

    public DeadEyeTier getUnlockedTier() {
        // Recomputed on every call from hits and the effective thresholds. Those depend on
        // overrides and live config, so the result can change while hits stay the same.
        return DeadEyeTier.fromHits(
            hits,
            getTier2RequiredHits(),
            getTier3RequiredHits(),
            getTier4RequiredHits()
        );
    }

    public DeadEyeTier getTier() {
        // The selection is limited to the unlocked tier on every read. The array index assumes
        // DeadEyeTier constants are declared in tier order starting at tier 1.
        int tierNumber = Mth.m_14045_(selectedTier, 1, getUnlockedTier().getNumber());
        return DeadEyeTier.values()[tierNumber - 1];
    }

    public void setSelectedTier(int value) {
        // Requests above the unlocked tier are lowered to it, and requests below 1 become 1.
        int clamped = Mth.m_14045_(value, 1, getUnlockedTier().getNumber());
        if (selectedTier != clamped) {
            selectedTier = clamped;
            dirty = true;
        }
    }

    public float getMeterFraction() {
        // Stays within 0..1 because meter is always kept between 0 and MAX_METER.
        return meter / DeadEyeConstants.MAX_METER;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Writes only persistent fields and stores the effective tier from getTier, not the raw
     * selection. Unset overrides are written as -1, and the read helpers turn that back into -1
     * because it is below every minimum.
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(HITS_KEY, hits);
        tag.m_128405_(TIER_KEY, getTier().getNumber());
        tag.m_128350_(METER_KEY, meter);
        tag.m_128350_(CORE_KEY, core);
        tag.m_128356_(USAGE_TICKS_KEY, usageTicks);
        tag.m_128379_(DEAD_EYE_INFINITE_KEY, deadEyeInfinite);
        tag.m_128405_(EAGLE_EYE_MAX_DURATION_KEY, eagleEyeMaxDurationTicks);
        tag.m_128379_(EAGLE_EYE_INFINITE_KEY, eagleEyeInfinite);
        tag.m_128379_(SIMPLE_HUD_KEY, simpleHud);
        tag.m_128379_(QUICK_DRAW_MULTIPLE_KEY, quickDrawMultiple);
        tag.m_128379_(MARSTON_SOUND_KEY, marstonSound);
        tag.m_128350_(KILL_METER_REFILL_KEY, killMeterRefillOverride);
        tag.m_128350_(KILL_CORE_REFILL_KEY, killCoreRefillOverride);
        tag.m_128405_(TIER2_REQUIREMENT_KEY, tier2RequirementOverride);
        tag.m_128405_(TIER3_REQUIREMENT_KEY, tier3RequirementOverride);
        tag.m_128405_(TIER4_REQUIREMENT_KEY, tier4RequirementOverride);
        tag.m_128405_(EAGLE_COOLDOWN_TICKS_KEY, eagleCooldownTicksOverride);
        for (int i = 0; i < drainDurationOverrides.length; i++) {
            tag.m_128350_(DRAIN_DURATION_KEY + i, drainDurationOverrides[i]);
        }
        return tag;
    }

    /**
     * Full load from the tag, then every runtime flag and timer is reset, so a loaded player never
     * starts with Dead Eye or Eagle Eye running.
     */
    public void deserializeNBT(CompoundTag tag) {
        applyPersistentNBT(tag);
        active = false;
        eagleEyeActive = false;
        eagleEyeRemainingTicks = 0;
        eagleEyeCooldownTicks = 0;
        meterRegenTicks = 0;
        coreRegenTicks = 0;
        dirty = true;
    }

    public void applyPersistentNBT(CompoundTag tag) {
        // Negative stored hits become 0.
        hits = Math.max(0, tag.m_128451_(HITS_KEY));
        // A missing meter or core key means full. A stored non-finite value becomes 0.
        float storedMeter = tag.m_128441_(METER_KEY) ? tag.m_128457_(METER_KEY) : DeadEyeConstants.MAX_METER;
        meter = Float.isFinite(storedMeter) ? Mth.m_14036_(storedMeter, 0.0F, DeadEyeConstants.MAX_METER) : 0.0F;
        float storedCore = tag.m_128441_(CORE_KEY) ? tag.m_128457_(CORE_KEY) : DeadEyeConstants.MAX_CORE;
        core = Float.isFinite(storedCore) ? Mth.m_14036_(storedCore, 0.0F, DeadEyeConstants.MAX_CORE) : 0.0F;
        // Goes through setUsageTicks so the 0..9600 range applies.
        setUsageTicks(tag.m_128441_(USAGE_TICKS_KEY) ? tag.m_128454_(USAGE_TICKS_KEY) : 0L);
        deadEyeInfinite = tag.m_128471_(DEAD_EYE_INFINITE_KEY);
        eagleEyeMaxDurationTicks = tag.m_128441_(EAGLE_EYE_MAX_DURATION_KEY)
            ? Mth.m_14045_(
                tag.m_128451_(EAGLE_EYE_MAX_DURATION_KEY),
                1,
                DeadEyeConstants.MAX_EAGLE_EYE_DURATION_TICKS
            )
            : DeadEyeConstants.DEFAULT_EAGLE_EYE_DURATION_TICKS;
        eagleEyeInfinite = tag.m_128471_(EAGLE_EYE_INFINITE_KEY);
        simpleHud = tag.m_128471_(SIMPLE_HUD_KEY);
        quickDrawMultiple = tag.m_128471_(QUICK_DRAW_MULTIPLE_KEY);
        marstonSound = tag.m_128471_(MARSTON_SOUND_KEY);
        killMeterRefillOverride = readFloatSetting(tag, KILL_METER_REFILL_KEY, 0.0F, 100.0F);
        killCoreRefillOverride = readFloatSetting(tag, KILL_CORE_REFILL_KEY, 0.0F, 100.0F);
        tier2RequirementOverride = readIntSetting(
            tag,
            TIER2_REQUIREMENT_KEY,
            1,
            1000000000
        );
        tier3RequirementOverride = readIntSetting(
            tag,
            TIER3_REQUIREMENT_KEY,
            2,
            1000000000
        );
        tier4RequirementOverride = readIntSetting(
            tag,
            TIER4_REQUIREMENT_KEY,
            3,
            1000000000
        );
        eagleCooldownTicksOverride = readIntSetting(
            tag,
            EAGLE_COOLDOWN_TICKS_KEY,
            0,
            72000
        );
        for (int i = 0; i < drainDurationOverrides.length; i++) {
            drainDurationOverrides[i] = readFloatSetting(
                tag,
                DRAIN_DURATION_KEY + i,
                1.0F,
                3600.0F
            );
        }
        // Must run last, because getUnlockedTier depends on the hits and tier overrides loaded
        // above. Without a stored tier, the highest unlocked tier is selected.
        selectedTier = tag.m_128441_(TIER_KEY)
            ? Mth.m_14045_(tag.m_128451_(TIER_KEY), 1, getUnlockedTier().getNumber())
            : getUnlockedTier().getNumber();
        dirty = true;
    }

    /**
     * Copies the same persistent fields as NBT, directly and without re-clamping, since the source
     * instance keeps its own ranges. selectedTier is copied raw, not through getTier. Runtime
     * state is reset as in deserializeNBT.
     */
    public void copyPersistentFrom(DeadEyeData other) {
        hits = other.hits;
        selectedTier = other.selectedTier;
        meter = other.meter;
        core = other.core;
        usageTicks = other.usageTicks;
        deadEyeInfinite = other.deadEyeInfinite;
        eagleEyeMaxDurationTicks = other.eagleEyeMaxDurationTicks;
        eagleEyeInfinite = other.eagleEyeInfinite;
        simpleHud = other.simpleHud;
        quickDrawMultiple = other.quickDrawMultiple;
        marstonSound = other.marstonSound;
        killMeterRefillOverride = other.killMeterRefillOverride;
        killCoreRefillOverride = other.killCoreRefillOverride;
        tier2RequirementOverride = other.tier2RequirementOverride;
        tier3RequirementOverride = other.tier3RequirementOverride;
        tier4RequirementOverride = other.tier4RequirementOverride;
        eagleCooldownTicksOverride = other.eagleCooldownTicksOverride;
        // Copies elements into this instance's own final array, so the two instances do not share
        // override storage.
        System.arraycopy(other.drainDurationOverrides, 0, drainDurationOverrides, 0, drainDurationOverrides.length);
        active = false;
        eagleEyeActive = false;
        eagleEyeRemainingTicks = 0;
        eagleEyeCooldownTicks = 0;
        meterRegenTicks = 0;
        coreRegenTicks = 0;
        dirty = true;
    }

    /**
     * A missing, non-finite or below-min value gives -1 (unset), and others are kept within
     * min..max. Example for drain durations: 0.5 gives -1, 5000 gives 3600.
     */
    private static float readFloatSetting(CompoundTag tag, String key, float min, float max) {
        if (!tag.m_128441_(key)) {
            return -1.0F;
        }
        float value = tag.m_128457_(key);
        return Float.isFinite(value) && value >= min
            ? Mth.m_14036_(value, min, max)
            : -1.0F;
    }

    /**
     * Same rule for ints. Example for tier 3 (min 2): a stored 1 gives -1, and two billion gives
     * 1000000000.
     */
    private static int readIntSetting(CompoundTag tag, String key, int min, int max) {
        if (!tag.m_128441_(key)) {
            return -1;
        }
        int value = tag.m_128451_(key);
        return value >= min ? Mth.m_14045_(value, min, max) : -1;
    }
}
