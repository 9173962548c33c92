// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Item {
    public void m_5551_(ItemStack p0, Level p1, LivingEntity p2, int p3) { } // releaseUsing
}
