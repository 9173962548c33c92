// Stand-in for the host API; not the real library.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slot access to an inventory. */
public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
    /** Takes up to amount from the slot; with simulate the slot is left unchanged. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
