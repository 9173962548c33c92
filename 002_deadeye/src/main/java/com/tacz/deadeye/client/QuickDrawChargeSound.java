/*
 * Plays the quick-draw buildup as a tickable ambient sound with no distance attenuation. The flag
 * picks either a drain-level-specific ambience or the default charge sound, and the volume starts
 * at MIN_VOLUME. On each tick it checks DeadEyeController.isQuickDrawCharging(): while charging,
 * it raises the volume along a smoothstep curve over 50 ticks, and once charging ends it calls
 * m_119609_ to end itself. When the audio loads, the stream is closed and the load fails if
 * m_7801_ is already true. For the marston variant, the stream is wrapped so that its first four
 * seconds are skipped.
 */
package com.tacz.deadeye.client;

import com.tacz.deadeye.sound.ModSounds;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

final class QuickDrawChargeSound extends AbstractTickableSoundInstance {
    /**
     * Applies only to the marston variant; the other sound starts from its beginning.
     */
    private static final float LEAD_IN_SECONDS = 4.0f;
    private static final float MIN_VOLUME = 0.0072000003f;
    private static final float MAX_VOLUME = 1.08f;

    private final float leadInSeconds;
    private int chargeTicks;

    QuickDrawChargeSound(boolean marston, int drainLevel) {
        super((marston ? ModSounds.marstonAmbience(drainLevel) : ModSounds.QD_CHARGE).get(),
                SoundSource.AMBIENT, RandomSource.m_216327_());
        this.f_119578_ = false;
        this.f_119579_ = 0;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119573_ = MIN_VOLUME;
        this.f_119574_ = 1f;
        this.leadInSeconds = marston ? LEAD_IN_SECONDS : 0.0f;
    }

    void stopSound() {
        super.m_119609_();
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        if (!DeadEyeController.isQuickDrawCharging()) {
            super.m_119609_();
            return;
        }
        chargeTicks++;
        // Example: at tick 25, progress is 0.5 and the smoothstep value is 0.5, so the volume is
        // 0.0072 + 0.5 × 1.0728 ≈ 0.544. From tick 50 onward the volume stays at MAX_VOLUME.
        float progress = Mth.m_14036_(chargeTicks / 50f, 0f, 1f);
        float eased = progress * progress * (3f - 2f * progress);
        this.f_119573_ = Mth.m_14179_(eased, MIN_VOLUME, MAX_VOLUME);
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // The load completes asynchronously, so the charge may have ended by the time the stream
        // arrives. That is why m_7801_ is checked again inside the callback.
        return soundBuffers.m_120204_(sound.m_119790_(), false).thenApply(stream -> {
            if (m_7801_()) {
                abortLoad(stream);
            }
            return leadInSeconds <= 0.0f ? stream : new LeadInAudioStream(stream, leadInSeconds);
        });
    }

    /**
     * Closes the stream first so a discarded load does not keep its source open. It then throws,
     * which makes the future complete exceptionally with a cancellation as its cause instead of a
     * stream.
     */
    private static void abortLoad(AudioStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        throw new CompletionException(new CancellationException("Quickdraw buildup was stopped while loading"));
    }

    // Discards the first seconds of the wrapped stream before passing its data through.
    private static final class LeadInAudioStream implements AudioStream {
        private final AudioStream source;
        private long leadInBytesLeft;

        private LeadInAudioStream(AudioStream source, float leadInSeconds) {
            this.source = source;
            AudioFormat format = source.m_6206_();
            // Example: 44100 frames per second at 2 bytes per frame is 88200 bytes per second, so
            // a 4 s lead-in skips 352800 bytes.
            float bytesPerSecond = format.getFrameRate() * format.getFrameSize();
            this.leadInBytesLeft = Math.max(0L, Math.round(bytesPerSecond * leadInSeconds));
        }

        @Override
        public AudioFormat m_6206_() {
            return source.m_6206_();
        }

        @Override
        public ByteBuffer m_7118_(int bytes) throws IOException {
            // Reads are capped at the caller's request size, and at least 1 byte is asked for, so
            // the loop still advances when bytes is zero or negative.
            while (leadInBytesLeft > 0L) {
                int request = (int) Math.min(Math.max(1, bytes), leadInBytesLeft);
                ByteBuffer leadIn = source.m_7118_(request);
                int remaining = leadIn.remaining();
                // An empty read means the source ended inside the lead-in. The counter is cleared
                // and the empty buffer is returned so the caller sees the end of the stream.
                if (remaining <= 0) {
                    leadInBytesLeft = 0L;
                    return leadIn;
                }
                leadInBytesLeft -= remaining;
            }
            // Once the lead-in is used up, each read passes straight through to the source.
            return source.m_7118_(bytes);
        }

        @Override
        public void close() throws IOException {
            source.close();
        }
    }
}
