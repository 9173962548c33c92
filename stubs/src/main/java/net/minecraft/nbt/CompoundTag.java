// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.nbt;

import java.util.UUID;

public class CompoundTag implements Tag {
    public CompoundTag() { }
    public UUID m_128342_(String p0) { return null; } // getUUID
    public void m_128350_(String p0, float p1) { } // putFloat
    public void m_128356_(String p0, long p1) { } // putLong
    public void m_128359_(String p0, String p1) { } // putString
    public void m_128362_(String p0, UUID p1) { } // putUUID
    public Tag m_128365_(String p0, Tag p1) { return null; } // put
    public void m_128379_(String p0, boolean p1) { } // putBoolean
    public boolean m_128403_(String p0) { return false; } // hasUUID
    public void m_128405_(String p0, int p1) { } // putInt
    public boolean m_128425_(String p0, int p1) { return false; } // contains(key,type)
    public ListTag m_128437_(String p0, int p1) { return null; } // getList
    public boolean m_128441_(String p0) { return false; } // contains
    public int m_128451_(String p0) { return 0; } // getInt
    public long m_128454_(String p0) { return 0L; } // getLong
    public float m_128457_(String p0) { return 0F; } // getFloat
    public String m_128461_(String p0) { return null; } // getString
    public CompoundTag m_128469_(String p0) { return null; } // getCompound
    public boolean m_128471_(String p0) { return false; } // getBoolean
    public void m_128473_(String p0) { } // remove
    public CompoundTag m_6426_() { return null; } // copy
}
