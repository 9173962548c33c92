// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    public boolean m_142582_(Entity p0) { return false; } // hasLineOfSight
    public ItemStack m_21120_(InteractionHand p0) { return null; } // getItemInHand
    public void m_21153_(float p0) { } // setHealth
    public ItemStack m_21205_() { return null; } // getMainHandItem
    public ItemStack m_21206_() { return null; } // getOffhandItem
    public ItemStack m_21211_() { return null; } // getUseItem
    public int m_21212_() { return 0; } // getUseItemRemainingTicks
    public float m_21223_() { return 0F; } // getHealth
    public float m_21233_() { return 0F; } // getMaxHealth
    public int m_21252_() { return 0; } // getTicksUsingItem
    public void m_5810_() { } // stopUsingItem (?)
    public boolean m_6117_() { return false; } // isUsingItem
    public ItemStack m_6298_(ItemStack p0) { return null; } // getProjectile
    public MobType m_6336_() { return null; } // getMobType
    public void m_6674_(InteractionHand p0) { } // swing
}
