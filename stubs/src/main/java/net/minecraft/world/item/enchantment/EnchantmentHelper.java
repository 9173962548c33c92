// Stand-in for the host API; not the real library.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

/** Reads enchantment levels from an item's "Enchantments" list ({id: "minecraft:x", lvl: n}). */
public class EnchantmentHelper {
    public static int m_44843_(Enchantment enchantment, ItemStack stack) { // getItemEnchantmentLevel
        ListTag list = enchantments(stack);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Ids match here only as exact strings, so an entry "riptide" with no namespace gives
            // 0, while Minecraft parses the id and reads it as minecraft:riptide.
            if (enchantment.getId().toString().equals(entry.m_128461_("id"))) return Math.max(0, Math.min(255, entry.m_128451_("lvl")));
        }
        return 0;
    }
    public static int m_44932_(ItemStack stack) { return m_44843_(Enchantments.RIPTIDE, stack); } // getRiptide
    public static float m_44833_(ItemStack stack, MobType type) { // getDamageBonus
        float bonus = 0.0F;
        for (Enchantment e : Enchantments.ALL) {
            int level = m_44843_(e, stack);
            if (level > 0) bonus += e.getDamageBonus(level, type);
        }
        return bonus;
    }

    private static ListTag enchantments(ItemStack stack) {
        return stack.m_41783_() == null ? new ListTag() : stack.m_41783_().m_128437_("Enchantments", Tag.TAG_COMPOUND);
    }
}
