// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static float m_44833_(ItemStack p0, MobType p1) { return 0F; } // getDamageBonus
    public static int m_44843_(Enchantment p0, ItemStack p1) { return 0; } // getItemEnchantmentLevel
    public static int m_44932_(ItemStack p0) { return 0; } // getRiptide
}
