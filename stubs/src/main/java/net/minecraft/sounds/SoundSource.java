// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.sounds;


public enum SoundSource {
    AMBIENT;
}
