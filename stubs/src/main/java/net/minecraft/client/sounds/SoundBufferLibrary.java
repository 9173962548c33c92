// Stand-in for the host API; not the real library.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import javax.sound.sampled.AudioFormat;
import net.minecraft.resources.ResourceLocation;

/** Opens sound files as streams. Every file here is a short silent placeholder. */
public class SoundBufferLibrary {
    public static final int PLACEHOLDER_SECONDS = 1;

    public CompletableFuture<AudioStream> m_120204_(ResourceLocation path, boolean looping) { // getStream
        return CompletableFuture.completedFuture(new SilentStream(PLACEHOLDER_SECONDS));
    }

    /** Silence in 16-bit mono PCM at 44.1 kHz. */
    static final class SilentStream implements AudioStream {
        private static final AudioFormat FORMAT = new AudioFormat(44100, 16, 1, true, false);
        private long remaining;

        SilentStream(int seconds) { remaining = (long) (FORMAT.getFrameRate() * FORMAT.getFrameSize() * seconds); }

        public AudioFormat m_6206_() { return FORMAT; }

        public ByteBuffer m_7118_(int bytes) {
            int size = (int) Math.min(Math.max(0, bytes), remaining);
            remaining -= size;
            return ByteBuffer.allocate(size);
        }

        public void close() { remaining = 0; }
    }
}
