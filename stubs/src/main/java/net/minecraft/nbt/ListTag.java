// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.nbt;

import java.util.AbstractList;

public class ListTag extends AbstractList<Tag> implements Tag {
    public ListTag() { }
    public Tag get(int p0) { return null; }
    public CompoundTag m_128728_(int p0) { return null; } // getCompound
    public int size() { return 0; }
}
