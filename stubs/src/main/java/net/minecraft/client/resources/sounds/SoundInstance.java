// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;

public interface SoundInstance {
    public default CompletableFuture<AudioStream> getStream(SoundBufferLibrary p0, Sound p1, boolean p2) { return null; }
    public default boolean m_7784_() { return false; } // canStartSilent
    public enum Attenuation {
        NONE;
    }
}
