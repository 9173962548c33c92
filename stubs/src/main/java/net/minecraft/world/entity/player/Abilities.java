// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.player;

/** Player abilities; instabuild = creative mode (free ammo, no item use). */
public class Abilities {
    public boolean f_35937_; // instabuild
}
