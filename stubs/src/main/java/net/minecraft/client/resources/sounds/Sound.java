// Stand-in for the host API; not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One sound file of a sound event. */
public class Sound {
    private final ResourceLocation location;

    public Sound(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }

    public ResourceLocation m_119790_() { // getPath
        return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg");
    }
}
