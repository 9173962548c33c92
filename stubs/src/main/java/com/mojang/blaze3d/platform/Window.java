// Stand-in for the host API (compile surface); not the real library.
package com.mojang.blaze3d.platform;


public class Window {
    public int m_85445_() { return 0; } // getGuiScaledWidth
    public int m_85446_() { return 0; } // getGuiScaledHeight
}
