// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public int m_280056_(Font p0, String p1, int p2, int p3, int p4, boolean p5) { return 0; } // drawString(String)
    public void m_280137_(Font p0, String p1, int p2, int p3, int p4) { } // drawCenteredString(String)
    public PoseStack m_280168_() { return null; } // pose
    public void m_280509_(int p0, int p1, int p2, int p3, int p4) { } // fill
    public int m_280614_(Font p0, Component p1, int p2, int p3, int p4, boolean p5) { return 0; } // drawString(Component)
    public int m_280649_(Font p0, FormattedCharSequence p1, int p2, int p3, int p4, boolean p5) { return 0; } // drawString(FormattedCharSequence)
    public void m_280653_(Font p0, Component p1, int p2, int p3, int p4) { } // drawCenteredString(Component)
    public void m_286007_(Runnable p0) { } // drawManaged
}
