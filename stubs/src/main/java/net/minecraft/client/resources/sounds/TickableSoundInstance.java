// Stand-in for the host API; not the real library.
package net.minecraft.client.resources.sounds;

/** A sound the engine ticks every client tick until it reports stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_(); // isStopped
    void m_7788_(); // tick
}
