// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.item;

import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public class ModernKineticGunItem extends AbstractGunItem {
    public void doBulletSpread(ShooterDataHolder p0, ItemStack p1, LivingEntity p2, Projectile p3, int p4, float p5, float p6, float p7, float p8) { }
    public ResourceLocation getGunId(ItemStack p0) { return null; }
    public int getCurrentAmmoCount(ItemStack p0) { return 0; }
    public com.tacz.guns.api.item.gun.FireMode getFireMode(ItemStack p0) { return null; }
    public boolean hasBulletInBarrel(ItemStack p0) { return false; }
    public boolean hasInventoryAmmo(LivingEntity p0, ItemStack p1, boolean p2) { return false; }
    public void setBulletInBarrel(ItemStack p0, boolean p1) { }
    public void setCurrentAmmoCount(ItemStack p0, int p1) { }
    public boolean useInventoryAmmo(ItemStack p0) { return false; }
    public <T> T modifyProperty(ShooterDataHolder p0, ItemStack p1, LivingEntity p2, String p3, Class<T> p4, T p5) { return null; }
}
