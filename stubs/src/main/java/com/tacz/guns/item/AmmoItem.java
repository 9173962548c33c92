// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Ammunition (item tacz:ammo); which round it is sits in the stack's tag as AmmoId, e.g. tacz:556x45. */
public class AmmoItem extends Item {
    public static final String AMMO_ID = "AmmoId";

    public AmmoItem() { super(64); }

    public static ResourceLocation getAmmoId(ItemStack stack) {
        return stack.m_41783_() == null ? null : ResourceLocation.m_135820_(stack.m_41783_().m_128461_(AMMO_ID));
    }
}
