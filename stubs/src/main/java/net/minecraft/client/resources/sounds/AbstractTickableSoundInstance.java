// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    public AbstractTickableSoundInstance(SoundEvent p0, SoundSource p1, RandomSource p2) { }
    public void m_119609_() { } // stop
    public boolean m_7801_() { return false; } // isStopped
    public AbstractTickableSoundInstance() { }
}
