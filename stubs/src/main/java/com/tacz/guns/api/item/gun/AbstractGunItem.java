// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.item.IGun;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public abstract class AbstractGunItem extends Item implements IGun {
    public int findAndExtractDummyAmmo(ItemStack p0, int p1) { return 0; }
    public int findAndExtractInventoryAmmo(IItemHandler p0, ItemStack p1, int p2) { return 0; }
    public boolean useDummyAmmo(ItemStack p0) { return false; }
}
