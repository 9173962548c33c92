// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.core;


public class Vec3i {
    public int m_123341_() { return 0; } // getX
    public int m_123342_() { return 0; } // getY
    public int m_123343_() { return 0; } // getZ
}
