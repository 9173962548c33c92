// Stand-in for the host API; not the real library.
package net.minecraft.world.item.enchantment;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

/** The enchantments the host's weapons read. */
public class Enchantments {
    public static final Enchantment f_44952_ = new Enchantment(new ResourceLocation("minecraft", "infinity")) { }; // INFINITY_ARROWS
    public static final Enchantment RIPTIDE = new Enchantment(new ResourceLocation("minecraft", "riptide")) { };
    public static final Enchantment IMPALING = new Enchantment(new ResourceLocation("minecraft", "impaling")) {
        @Override public float getDamageBonus(int level, MobType type) { return type == MobType.WATER ? level * 2.5F : 0.0F; }
    };
    static final List<Enchantment> ALL = List.of(f_44952_, RIPTIDE, IMPALING);
}
