// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.resources.sounds;


public abstract class AbstractSoundInstance implements SoundInstance {
    public float f_119573_; // volume
    public float f_119574_; // pitch
    public boolean f_119578_; // looping
    public int f_119579_; // delay
    public SoundInstance.Attenuation f_119580_; // attenuation
    public boolean f_119582_; // relative
}
