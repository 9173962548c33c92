// Stand-in for the host API; not the real library.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    public static SoundEvent m_262824_(ResourceLocation id) { return new SoundEvent(id); } // createVariableRangeEvent
    public ResourceLocation m_11660_() { return location; } // getLocation

    @Override public String toString() { return location.toString(); }
}
