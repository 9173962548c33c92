// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class CrossbowItem extends Item {
    public static boolean m_40871_(ItemStack p0, Item p1) { return false; } // containsChargedProjectile
    public static void m_40884_(ItemStack p0, boolean p1) { } // setCharged
    public static void m_40887_(Level p0, LivingEntity p1, InteractionHand p2, ItemStack p3, float p4, float p5) { } // performShooting
    public static boolean m_40932_(ItemStack p0) { return false; } // isCharged
}
