// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public static SimpleSoundInstance m_119752_(SoundEvent p0, float p1) { return null; } // forUI
}
