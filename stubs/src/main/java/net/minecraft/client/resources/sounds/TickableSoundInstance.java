// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.resources.sounds;


public interface TickableSoundInstance extends SoundInstance {
    void m_7788_(); // tick
}
