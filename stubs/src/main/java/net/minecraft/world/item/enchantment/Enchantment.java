// Stand-in for the host API; not the real library.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

/** An enchantment kind, stored on items as {id, lvl} in the "Enchantments" tag list. */
public abstract class Enchantment {
    private final ResourceLocation id;

    protected Enchantment(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }
    /** Extra melee/impact damage at this level against that kind of mob. */
    public float getDamageBonus(int level, MobType type) { return 0.0F; }
}
