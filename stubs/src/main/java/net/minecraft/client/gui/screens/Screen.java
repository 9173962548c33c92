// Stand-in for the host API; not the real library.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A GUI screen: sized and given the font when it opens; draws and takes clicks in GUI pixels. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int f_96543_; // width
    public int f_96544_; // height
    protected Font f_96547_; // font

    protected Screen(Component title) { this.title = title; }

    /** Called by `Minecraft.m_91152_` when the screen opens. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        init();
    }

    protected void init() { }

    public Component getTitle() { return title; }

    public void m_280273_(GuiGraphics graphics) { // renderBackground
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { } // render

    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; } // mouseClicked

    public boolean m_7043_() { return true; } // isPauseScreen

    public static boolean m_96637_() { // hasControlDown
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null
                && (minecraft.isKeyDown(InputConstants.KEY_LCONTROL) || minecraft.isKeyDown(InputConstants.KEY_RCONTROL));
    }
}
