// Stand-in for the host API; not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One sound file of a sound event. */
public class Sound {
    private final ResourceLocation location;
    private final boolean stream;

    public Sound(ResourceLocation location, boolean stream) { this.location = location; this.stream = stream; }

    public ResourceLocation getLocation() { return location; }

    /** Played as a stream (the sound instance supplies it), not as a buffer loaded whole. */
    public boolean shouldStream() { return stream; }

    public ResourceLocation m_119790_() { // getPath
        return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg");
    }
}
