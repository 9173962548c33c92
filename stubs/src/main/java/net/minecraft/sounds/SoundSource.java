// Stand-in for the host API; not the real library.
package net.minecraft.sounds;


public enum SoundSource {
    AMBIENT;
}
