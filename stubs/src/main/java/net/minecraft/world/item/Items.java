// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item;


public class Items {
    public static Item f_42688_; // FIREWORK_ROCKET ?
}
