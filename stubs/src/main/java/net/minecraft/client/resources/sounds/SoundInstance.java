// Stand-in for the host API; not the real library.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundEvent;

/** A sound to play: which event, and how (volume, pitch, looping). */
public interface SoundInstance {
    SoundEvent getSoundEvent();
    float getVolume();
    float getPitch();
    boolean isLooping();

    /** Forge: the stream the engine plays; by default the sound's own file. */
    public default CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean looping) {
        return library.m_120204_(sound.m_119790_(), looping);
    }

    public default boolean m_7784_() { return false; } // canStartSilent

    public enum Attenuation {
        NONE, LINEAR;
    }
}
