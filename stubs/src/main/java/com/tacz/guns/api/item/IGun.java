// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    int getCurrentAmmoCount(ItemStack p0);
    FireMode getFireMode(ItemStack p0);
    ResourceLocation getGunId(ItemStack p0);
    public static IGun getIGunOrNull(ItemStack p0) { return null; }
    boolean hasBulletInBarrel(ItemStack p0);
    boolean hasInventoryAmmo(LivingEntity p0, ItemStack p1, boolean p2);
    void setBulletInBarrel(ItemStack p0, boolean p1);
    void setCurrentAmmoCount(ItemStack p0, int p1);
    boolean useInventoryAmmo(ItemStack p0);
}
