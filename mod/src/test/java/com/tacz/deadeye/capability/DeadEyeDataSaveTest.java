/*
 * Round-trips one set of values through serializeNBT and deserializeNBT, then reads a hand-built
 * tag holding only hits and meter to check the defaults for absent keys.
 */
package com.tacz.deadeye.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.deadeye.compat.DeadEyeTier;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** J2: a player's Dead Eye data survives being saved and loaded. */
class DeadEyeDataSaveTest {
    @Test
    void savedDataLoadsBackWithProgressSettingsAndOverrides() {
        DeadEyeProvider saved = new DeadEyeProvider();
        DeadEyeData data = saved.getCapability(DeadEyeCapability.INSTANCE).orElseThrow();
        // 320 hits is past the default Tier 3 requirement of 300 but short of 450, while Tier 2
        // stays selected, so unlocked and selected tiers must differ after loading.
        data.setHits(320);
        data.setSelectedTier(2);
        data.setMeter(42.5F);
        data.setSimpleHud(true);
        data.setMarstonSound(true);
        data.setTier2RequirementOverride(100);
        data.setDrainDurationSecondsOverride(2, 40.0F);
        // Set last, so the test shows the active flag is dropped even with every other field
        // written.
        data.setActive(true);

        DeadEyeProvider loaded = new DeadEyeProvider();
        loaded.deserializeNBT(saved.serializeNBT());
        DeadEyeData read = loaded.getCapability(DeadEyeCapability.INSTANCE).orElseThrow();

        assertEquals(320, read.getHits());
        assertEquals(DeadEyeTier.TIER_3, read.getUnlockedTier());
        assertEquals(DeadEyeTier.TIER_2, read.getTier());
        assertEquals(42.5F, read.getMeter());
        assertTrue(read.isSimpleHud());
        assertTrue(read.isMarstonSound());
        assertEquals(100, read.getTier2RequiredHits());
        assertEquals(40.0F, read.getDrainDurationSeconds(2), 0.001F);
        assertFalse(read.isActive(), "activity is never saved");
    }

    @Test
    void olderSaveWithoutNewerKeysReadsWithDefaults() {
        CompoundTag older = new CompoundTag();
        // 460 hits is past the default Tier 4 requirement of 450, so with no saved selection the
        // tier read back is Tier 4.
        older.m_128405_("deadEyeHits", 460);
        older.m_128350_("deadEyeMeter", 30.0F);

        DeadEyeData read = new DeadEyeData();
        read.deserializeNBT(older);

        assertEquals(460, read.getHits());
        assertEquals(DeadEyeTier.TIER_4, read.getTier(), "the selected tier becomes the unlocked one");
        assertEquals(100.0F, read.getCore());
        // 200 ticks is the Eagle Eye maximum read when its key is absent.
        assertEquals(200, read.getEagleEyeMaxDurationTicks());
        assertFalse(read.isSimpleHud());
        assertEquals(150, read.getTier2RequiredHits());
    }
}
