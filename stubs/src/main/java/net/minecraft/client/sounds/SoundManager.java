// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance p0) { } // play
    public void m_120399_(SoundInstance p0) { } // stop
    public boolean m_120403_(SoundInstance p0) { return false; } // isActive
}
