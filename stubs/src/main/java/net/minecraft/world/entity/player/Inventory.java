// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public int f_35977_; // selected
    public void m_6596_() { } // setChanged
    public ItemStack m_8020_(int p0) { return null; } // getItem
}
