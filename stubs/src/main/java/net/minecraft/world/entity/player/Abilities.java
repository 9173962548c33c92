// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.player;


public class Abilities {
    public boolean f_35937_; // instabuild
}
