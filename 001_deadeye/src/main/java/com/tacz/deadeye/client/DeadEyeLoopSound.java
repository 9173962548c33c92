/*
 * Plays the AMBIENCE sound in the ambient category with no distance attenuation and fixed volume
 * and pitch settings. It stops itself on the first tick in which DeadEyeClient reports Dead Eye as
 * inactive.
 */
package com.tacz.deadeye.client;

import com.tacz.deadeye.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

final class DeadEyeLoopSound extends AbstractTickableSoundInstance {
    DeadEyeLoopSound() {
        super(ModSounds.AMBIENCE.get(), SoundSource.AMBIENT, RandomSource.m_216327_());
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119573_ = 0.72F;
        this.f_119574_ = 1.0F;
    }

    @Override
    public void m_7788_() {
        // Checked every tick, so the sound ends within one tick of deactivation; once stopped,
        // this instance does not resume, so a new one is needed to play it again.
        if (!DeadEyeClient.isActive()) {
            m_119609_();
        }
    }
}
