// Stand-in for the host API; not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0F; // volume
    protected float f_119574_ = 1.0F; // pitch
    protected boolean f_119578_; // looping
    protected int f_119579_; // delay
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR; // attenuation
    protected boolean f_119582_; // relative

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    public SoundEvent getSoundEvent() { return sound; }
    public SoundSource getSource() { return source; }
    /**
     * Volume and pitch come back as set here, while the game multiplies each by the chosen sound
     * file's own sampled volume and pitch.
     */
    public float getVolume() { return f_119573_; }
    public float getPitch() { return f_119574_; }
    public boolean isLooping() { return f_119578_; }
    public boolean isRelative() { return f_119582_; }
    public SoundInstance.Attenuation getAttenuation() { return f_119580_; }
}
