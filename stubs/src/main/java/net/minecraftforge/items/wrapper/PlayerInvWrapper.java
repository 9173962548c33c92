// Stand-in for the host API; not the real library.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/** A player's main inventory (36 slots) plus offhand as an item handler. */
public class PlayerInvWrapper implements IItemHandler {
    private final Inventory inventory;

    public PlayerInvWrapper(Inventory inventory) { this.inventory = inventory; }

    private int slot(int i) { return i < Inventory.SIZE ? i : Inventory.SLOT_OFFHAND; }

    /**
     * Unlike Forge's wrapper, which also spans the four armor slots (41 in all), this has 37, and
     * index 36 or any higher one reads the offhand.
     */
    public int getSlots() { return Inventory.SIZE + 1; }
    public ItemStack getStackInSlot(int i) { return inventory.m_8020_(slot(i)); }
    public ItemStack extractItem(int i, int amount, boolean simulate) {
        ItemStack stack = getStackInSlot(i);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        int n = Math.min(amount, stack.getCount());
        ItemStack taken = stack.copyWithCount(n);
        if (!simulate) {
            stack.shrink(n);
            inventory.m_6596_();
        }
        return taken;
    }
}
