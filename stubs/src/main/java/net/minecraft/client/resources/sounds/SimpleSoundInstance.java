// Stand-in for the host API; not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, boolean relative) {
        super(sound, source, RandomSource.m_216327_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119582_ = relative;
    }

    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { // forUI
        // UI sounds go to the AMBIENT source in this stub, while the game's forUI plays them under
        // MASTER.
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, SoundSource.AMBIENT, 0.25F, pitch, true);
        instance.f_119580_ = SoundInstance.Attenuation.NONE;
        return instance;
    }
}
