// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public class FireworkRocketEntity extends Projectile {
    public ItemStack m_7846_() { return null; } // getItem
}
