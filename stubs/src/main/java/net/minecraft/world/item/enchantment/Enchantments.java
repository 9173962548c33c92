// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item.enchantment;


public class Enchantments {
    public static Enchantment f_44952_; // INFINITY_ARROWS ?
}
