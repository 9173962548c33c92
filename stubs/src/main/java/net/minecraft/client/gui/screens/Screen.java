// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public Screen(Component p0) { }
    public int f_96543_; // width
    public int f_96544_; // height
    public Font f_96547_; // font
    public void m_280273_(GuiGraphics p0) { } // renderBackground
    public boolean m_6375_(double p0, double p1, int p2) { return false; } // mouseClicked
    public boolean m_7043_() { return false; } // isPauseScreen
    public void m_88315_(GuiGraphics p0, int p1, int p2, float p3) { } // render
    public static boolean m_96637_() { return false; } // hasControlDown
    public Screen() { }
}
