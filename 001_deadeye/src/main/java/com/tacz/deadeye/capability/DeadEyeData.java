package com.tacz.deadeye.capability;

import com.tacz.deadeye.common.DeadEyeTier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Per-player Dead Eye state. Every change that alters a value sets dirty, so callers can check
 * isDirty and send only real changes.
 */
public final class DeadEyeData {
    private static final String TAG_HITS = "deadEyeHits";
    private static final String TAG_METER = "deadEyeMeter";
    private static final String TAG_CORE = "deadEyeCore";
    private static final String TAG_USAGE_TICKS = "deadEyeUsageTicks";
    private static final String TAG_DEAD_EYE_INFINITE = "deadEyeInfinite";
    private static final String TAG_EAGLE_MAX_TICKS = "eagleEyeMaxDurationTicks";
    private static final String TAG_EAGLE_INFINITE = "eagleEyeInfinite";

    private int hits;
    private float meter = 100.0F;
    private float core = 100.0F;
    private long usageTicks;
    private boolean active;
    private boolean deadEyeInfinite;

    // Persisted Eagle Eye settings. Defaults: 200 ticks max, not infinite.
    private int eagleEyeMaxDurationTicks = 200;
    private boolean eagleEyeInfinite;

    // Runtime-only Eagle Eye state. It is not serialized, so loading and
    // copying always start from an inactive state.
    private boolean eagleEyeActive;
    private int eagleEyeRemainingTicks;
    private int eagleEyeCooldownTicks;

    /**
     * Starts true, so a fresh instance reports dirty until clearDirty is called.
     */
    private boolean dirty = true;

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        // Negative input becomes 0.
        int clamped = Math.max(0, hits);
        if (this.hits != clamped) {
            this.hits = clamped;
            dirty = true;
        }
    }

    public int addHit() {
        // Guard against overflow: MAX_VALUE + 1 would wrap negative, and setHits would then turn
        // it into 0.
        if (hits < Integer.MAX_VALUE) {
            setHits(hits + 1);
        }
        return hits;
    }

    public float getMeter() {
        return meter;
    }

    public void setMeter(float meter) {
        // NaN and infinities become 0 before the 0–100 bounds apply. Float.compare below marks
        // dirty only on a real change.
        float finite = Float.isFinite(meter) ? meter : 0.0F;
        float clamped = Mth.m_14036_(finite, 0.0F, 100.0F);
        if (Float.compare(this.meter, clamped) != 0) {
            this.meter = clamped;
            dirty = true;
        }
    }

    public void addMeter(float amount) {
        // Gains are ignored while Dead Eye is active; drains always apply.
        if (active && amount > 0.0F) return;
        setMeter(this.meter + amount);
    }

    public float getCore() {
        return core;
    }

    public void setCore(float core) {
        float finite = Float.isFinite(core) ? core : 0.0F;
        float clamped = Mth.m_14036_(finite, 0.0F, 100.0F);
        if (Float.compare(this.core, clamped) != 0) {
            this.core = clamped;
            dirty = true;
        }
    }

    /**
     * Same rule as addMeter: gains are ignored while active, drains always apply.
     */
    public void addCore(float amount) {
        if (active && amount > 0.0F) return;
        setCore(this.core + amount);
    }

    public long getUsageTicks() {
        return usageTicks;
    }

    public void setUsageTicks(long usageTicks) {
        // 20 * 60 * 8 = 9600 ticks, eight minutes at 20 ticks per second.
        long max = 20L * 60L * 8L;
        long clamped = Math.max(0L, Math.min(max, usageTicks));
        if (this.usageTicks != clamped) {
            this.usageTicks = clamped;
            dirty = true;
        }
    }

    public void addUsageTick() {
        setUsageTicks(usageTicks + 1L);
    }

    /**
     * One level per 2400 ticks, capped at 5. For example, 0–2399 gives 1, 5000 gives 3 and 9600
     * gives 5.
     */
    public int getDrainLevel() {
        return 1 + (int) Math.min(4L, usageTicks / 2400L);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        // Activation is refused unless infinite or some meter or core is left. Deactivation is
        // always accepted.
        boolean accepted = active && (deadEyeInfinite || meter > 0.0F || core > 0.0F);
        if (this.active != accepted) {
            this.active = accepted;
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

    // --- Eagle Eye settings (persisted) ---

    public int getEagleEyeMaxDurationTicks() {
        return eagleEyeMaxDurationTicks;
    }

    public void setEagleEyeMaxDurationTicks(int ticks) {
        // Bounds 1–72000 ticks, the same as on load.
        int clamped = Mth.m_14045_(ticks, 1, 72000);
        if (eagleEyeMaxDurationTicks != clamped) {
            eagleEyeMaxDurationTicks = clamped;
            dirty = true;
        }
    }

    public boolean isEagleEyeInfinite() {
        return eagleEyeInfinite;
    }

    public void setEagleEyeInfinite(boolean infinite) {
        if (eagleEyeInfinite != infinite) {
            eagleEyeInfinite = infinite;
            dirty = true;
        }
    }

    // --- Eagle Eye runtime state ---

    public boolean isEagleEyeActive() {
        return eagleEyeActive;
    }

    public void setEagleEyeActive(boolean active) {
        if (eagleEyeActive != active) {
            eagleEyeActive = active;
            dirty = true;
        }
    }

    public int getEagleEyeRemainingTicks() {
        return eagleEyeRemainingTicks;
    }

    public void setEagleEyeRemainingTicks(int ticks) {
        int clamped = Math.max(0, ticks);
        if (eagleEyeRemainingTicks != clamped) {
            eagleEyeRemainingTicks = clamped;
            dirty = true;
        }
    }

    public int getEagleEyeCooldownTicks() {
        return eagleEyeCooldownTicks;
    }

    public void setEagleEyeCooldownTicks(int ticks) {
        int clamped = Math.max(0, ticks);
        if (eagleEyeCooldownTicks != clamped) {
            eagleEyeCooldownTicks = clamped;
            dirty = true;
        }
    }

    public DeadEyeTier getTier() {
        return DeadEyeTier.fromHits(hits);
    }

    /**
     * 0–100 maps to 0–1, so 72.5 gives 0.725.
     */
    public float getMeterFraction() {
        return meter / 100.0F;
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

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(TAG_HITS, hits);
        tag.m_128350_(TAG_METER, meter);
        tag.m_128350_(TAG_CORE, core);
        tag.m_128356_(TAG_USAGE_TICKS, usageTicks);
        tag.m_128379_(TAG_DEAD_EYE_INFINITE, deadEyeInfinite);
        tag.m_128405_(TAG_EAGLE_MAX_TICKS, eagleEyeMaxDurationTicks);
        tag.m_128379_(TAG_EAGLE_INFINITE, eagleEyeInfinite);
        // Runtime state (active / remaining ticks / cooldown) is never persisted.
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // Fields are written directly here, but each gets the same range handling as its setter. A
        // missing meter or core loads as 100, like a fresh instance. A stored non-finite value
        // loads as 0.
        hits = Math.max(0, tag.m_128451_(TAG_HITS));
        float loadedMeter = tag.m_128441_(TAG_METER) ? tag.m_128457_(TAG_METER) : 100.0F;
        meter = Float.isFinite(loadedMeter) ? Mth.m_14036_(loadedMeter, 0.0F, 100.0F) : 0.0F;
        float loadedCore = tag.m_128441_(TAG_CORE) ? tag.m_128457_(TAG_CORE) : 100.0F;
        core = Float.isFinite(loadedCore) ? Mth.m_14036_(loadedCore, 0.0F, 100.0F) : 0.0F;
        // Goes through the setter, so the 9600-tick cap applies on load too.
        setUsageTicks(tag.m_128441_(TAG_USAGE_TICKS) ? tag.m_128454_(TAG_USAGE_TICKS) : 0L);
        deadEyeInfinite = tag.m_128471_(TAG_DEAD_EYE_INFINITE);

        // A missing key gives 200, the field default.
        eagleEyeMaxDurationTicks = tag.m_128441_(TAG_EAGLE_MAX_TICKS)
                ? Mth.m_14045_(tag.m_128451_(TAG_EAGLE_MAX_TICKS), 1, 72000) : 200;
        eagleEyeInfinite = tag.m_128471_(TAG_EAGLE_INFINITE);

        // Never restore runtime-only state.
        active = false;
        eagleEyeActive = false;
        eagleEyeRemainingTicks = 0;
        eagleEyeCooldownTicks = 0;

        // Marked dirty so the loaded state counts as changed.
        dirty = true;
    }

    /**
     * Values are copied as they stand; the source already passed the same range checks.
     */
    public void copyPersistentFrom(DeadEyeData source) {
        hits = source.hits;
        meter = source.meter;
        core = source.core;
        usageTicks = source.usageTicks;
        deadEyeInfinite = source.deadEyeInfinite;

        eagleEyeMaxDurationTicks = source.eagleEyeMaxDurationTicks;
        eagleEyeInfinite = source.eagleEyeInfinite;

        // Runtime-only state is reset rather than copied.
        active = false;
        eagleEyeActive = false;
        eagleEyeRemainingTicks = 0;
        eagleEyeCooldownTicks = 0;

        dirty = true;
    }
}
