// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public SavedData() { }
    public CompoundTag m_7176_(CompoundTag p0) { return null; } // save
    public void m_77762_() { } // setDirty
}
