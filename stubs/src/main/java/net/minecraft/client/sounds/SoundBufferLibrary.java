// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation p0, boolean p1) { return null; } // getStream
}
