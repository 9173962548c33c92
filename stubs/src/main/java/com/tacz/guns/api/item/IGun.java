// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A gun item: its state lives in the stack (gun id, rounds in the magazine, round in the barrel, fire mode). */
public interface IGun {
    int getCurrentAmmoCount(ItemStack stack);
    FireMode getFireMode(ItemStack stack);
    ResourceLocation getGunId(ItemStack stack);
    boolean hasBulletInBarrel(ItemStack stack);
    boolean hasInventoryAmmo(LivingEntity shooter, ItemStack stack, boolean needCheckAmmo);
    void setBulletInBarrel(ItemStack stack, boolean bullet);
    void setCurrentAmmoCount(ItemStack stack, int count);
    boolean useInventoryAmmo(ItemStack stack);

    /** The stack's item as a gun, or null when it is not one. */
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }
}
