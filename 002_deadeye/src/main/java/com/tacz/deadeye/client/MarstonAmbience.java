/*
 * An ambient track chosen by the marston flag and level that starts partway in. skipSeconds is the
 * offset for the level (clamped to 1..5) times fraction clamped to 0..0.999; with marston true,
 * level 3 and fraction 0.5, that is 55.594 * 0.5 = 27.797 s. getStream wraps the loaded audio in
 * LimitedAudioStream, which discards those seconds before playback data is passed on. m_7788_
 * stops the sound once DeadEyeController.isActive is false.
 */
package com.tacz.deadeye.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;

import com.tacz.deadeye.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

final class MarstonAmbience extends AbstractTickableSoundInstance {
   static final float MAX_VOLUME = 0.72F;
   /**
    * Holds one offset per level, indexed by level - 1 after clamping.
    */
   private static final float[] MORGAN_OFFSETS = new float[]{46.75154F, 50.851F, 54.951F, 61.100605F, 67.25F};
   private static final float[] MARSTON_OFFSETS = new float[]{44.85275F, 50.99075F, 55.594F, 60.19775F, 67.87F};
   private final boolean marston;
   private final int level;
   private final float skipSeconds;

   MarstonAmbience(boolean marston, int level, float fraction) {
      super((marston ? ModSounds.marstonAmbience(level) : ModSounds.morganAmbience(level)).get(), SoundSource.AMBIENT, RandomSource.m_216327_());
      this.marston = marston;
      this.level = Math.max(1, Math.min(5, level));
      this.skipSeconds = (marston ? MARSTON_OFFSETS : MORGAN_OFFSETS)[this.level - 1] * Mth.m_14036_(fraction, 0.0F, 0.999F);
      this.f_119578_ = true;
      this.f_119579_ = 0;
      this.f_119582_ = true;
      this.f_119580_ = SoundInstance.Attenuation.NONE;
      this.f_119573_ = MAX_VOLUME;
      this.f_119574_ = 1.0F;
   }

   /**
    * Clamps level the same way the constructor does, so matches(true, 9) is true for an instance
    * built with marston true and level 5.
    */
   boolean matches(boolean marston, int level) {
      return this.marston == marston && this.level == Math.max(1, Math.min(5, level));
   }

   void stop() {
      this.m_119609_();
   }

   public void m_7788_() {
      if (!DeadEyeController.isActive()) {
         this.m_119609_();
      }
   }

   /**
    * If m_7801_ reports true once loading completes, the stream is closed and the future fails
    * instead of yielding audio.
    */
   public CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound sound, boolean preload) {
      return library.m_120204_(sound.m_119790_(), preload).thenApply(stream -> {
         if (this.m_7801_()) {
            cancelLoad(stream);
         }

         return new LimitedAudioStream(stream, this.skipSeconds);
      });
   }

   /**
    * An IOException from close is swallowed, so the CancellationException, wrapped in a
    * CompletionException for the future chain, is what the failure reports.
    */
   private static void cancelLoad(AudioStream stream) {
      try {
         stream.close();
      } catch (IOException ignored) {
      }

      throw new CompletionException(new CancellationException("Dead Eye ambience was stopped while loading"));
   }

   // Skips the given number of seconds of audio before passing the stream through.
   private static final class LimitedAudioStream implements AudioStream {
      private final AudioStream delegate;
      /**
       * Bytes still to discard; this can drop below zero when the last discarded buffer held more
       * than was needed.
       */
      private long remainingBytes;

      private LimitedAudioStream(AudioStream stream, float skipSeconds) {
         this.delegate = stream;
         AudioFormat format = stream.m_6206_();
         // Bytes equal frame rate times frame size times seconds: 44100 frames/s with 4-byte
         // frames over 27.797 s gives about 4,903,391 bytes.
         this.remainingBytes = Math.max(0L, Math.round(format.getFrameRate() * format.getFrameSize() * skipSeconds));
      }

      public AudioFormat m_6206_() {
         return this.delegate.m_6206_();
      }

      /**
       * The first calls drain the skip in reads no larger than the requested size, and never
       * smaller than 1. An empty buffer means the audio ended early, so skipping stops and that
       * empty buffer is returned. After the skip is used up, reads go straight to the delegate.
       */
      public ByteBuffer m_7118_(int bytes) throws IOException {
         while (this.remainingBytes > 0L) {
            int chunk = (int)Math.min(Math.max(1, bytes), this.remainingBytes);
            ByteBuffer buffer = this.delegate.m_7118_(chunk);
            int remaining = buffer.remaining();
            if (remaining <= 0) {
               this.remainingBytes = 0L;
               return buffer;
            }

            this.remainingBytes -= remaining;
         }

         return this.delegate.m_7118_(bytes);
      }

      public void close() throws IOException {
         this.delegate.close();
      }
   }
}
