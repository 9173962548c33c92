// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    public static ItemStack f_41583_; // EMPTY
    public boolean m_41619_() { return false; } // isEmpty
    public Item m_41720_() { return null; } // getItem
    public boolean m_41782_() { return false; } // hasTag
    public CompoundTag m_41783_() { return null; } // getTag
}
