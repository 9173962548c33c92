// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 = hotbar) and the offhand (slot 40); selected = the hotbar slot in hand. */
public class Inventory {
    public static final int SIZE = 36, SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    private ItemStack offhand = ItemStack.f_41583_;
    public int f_35977_; // selected
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public ItemStack m_8020_(int slot) { // getItem
        return slot >= 0 && slot < SIZE ? items[slot] : slot == SLOT_OFFHAND ? offhand : ItemStack.f_41583_;
    }
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) items[slot] = stack;
        else if (slot == SLOT_OFFHAND) offhand = stack;
    }
    public ItemStack getSelected() { return f_35977_ >= 0 && f_35977_ < 9 ? items[f_35977_] : ItemStack.f_41583_; }

    /** Puts the stack into the first empty main slot; false when full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) {
            if (items[i].m_41619_()) { items[i] = stack; return true; }
        }
        return false;
    }
    /** Removes this exact stack from whichever slot holds it. */
    public void removeItem(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) if (items[i] == stack) items[i] = ItemStack.f_41583_;
        if (offhand == stack) offhand = ItemStack.f_41583_;
    }
    public void m_6596_() { timesChanged++; } // setChanged
    public int getTimesChanged() { return timesChanged; }
}
