// Stand-in for the host API; not the real library.
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import javax.sound.sampled.AudioFormat;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens sound files (assets/<namespace>/<path> on the class path) as streams; a looping stream
 * starts over at its end. There is no Vorbis decoder here: a stream is silence in the file's own
 * format and length, read from its Ogg pages (the mod ships silent placeholder sounds).
 */
public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation path, boolean looping) { // getStream
        String file = "assets/" + path.m_135827_() + "/" + path.m_135815_();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(file)) {
            if (in == null) throw new FileNotFoundException(file);
            return CompletableFuture.completedFuture(readOgg(in.readAllBytes(), file, looping));
        } catch (IOException exception) {
            return CompletableFuture.failedFuture(new CompletionException(exception));
        }
    }

    /** Channels and rate from the Vorbis identification header; length from the last page's granule position. */
    private static SilentStream readOgg(byte[] data, String file, boolean looping) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        AudioFormat format = null;
        long frames = 0;
        for (int page = 0; page + 27 <= data.length; ) {
            if (bytes.getInt(page) != 0x5367674F) throw new IOException("not an Ogg file: " + file); // "OggS"
            int segments = data[page + 26] & 0xFF, body = page + 27 + segments, size = 0;
            for (int i = 0; i < segments; i++) size += data[page + 27 + i] & 0xFF;
            if (format == null) {
                if (data[body] != 1 || !new String(data, body + 1, 6).equals("vorbis")) throw new IOException("not Vorbis: " + file);
                format = new AudioFormat(bytes.getInt(body + 12), 16, data[body + 11], true, false);
            }
            frames = Math.max(frames, bytes.getLong(page + 6));
            page = body + size;
        }
        if (format == null) throw new IOException("empty Ogg file: " + file);
        return new SilentStream(format, frames, looping);
    }

    /** 16-bit PCM silence of the file's format and length. */
    static final class SilentStream implements AudioStream {
        private final AudioFormat format;
        private final long length;
        private final boolean looping;
        private long remaining;
        private boolean closed;

        SilentStream(AudioFormat format, long frames, boolean looping) {
            this.format = format;
            this.length = frames * format.getFrameSize();
            this.looping = looping;
            this.remaining = length;
        }

        public AudioFormat m_6206_() { return format; }

        public ByteBuffer m_7118_(int bytes) {
            if (remaining == 0 && looping && !closed) remaining = length;
            int size = (int) Math.min(Math.max(0, bytes), remaining);
            remaining -= size;
            return ByteBuffer.allocate(size);
        }

        public void close() { closed = true; remaining = 0; }
    }
}
