// Stand-in for the host API; not the real library.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

/** Decoded PCM audio read in chunks. */
public interface AudioStream extends Closeable {
    void close() throws IOException;
    AudioFormat m_6206_(); // getFormat
    ByteBuffer m_7118_(int p0) throws IOException; // read
}
