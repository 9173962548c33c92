/*
 * A non-positional ambient sound from ModSounds.AMBIENCE2 at volume 0.72 that stops itself on the
 * first tick after DeadEyeController.isEagleEyeActive turns false; stop lets the owner end it
 * sooner.
 */
package com.tacz.deadeye.client;

import com.tacz.deadeye.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

final class EagleEyeAmbience extends AbstractTickableSoundInstance {
   EagleEyeAmbience() {
      super(ModSounds.AMBIENCE2.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
      this.f_119578_ = true;
      this.f_119579_ = 0;
      this.f_119582_ = true;
      this.f_119580_ = SoundInstance.Attenuation.NONE;
      this.f_119573_ = 0.72F;
      this.f_119574_ = 1.0F;
   }

   void stop() {
      this.m_119609_();
   }

   public void m_7788_() {
      if (!DeadEyeController.isEagleEyeActive()) {
         this.m_119609_();
      }
   }
}
