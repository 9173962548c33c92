// Stand-in for the host API; not the real library.
package com.mojang.blaze3d.platform;

/** The game window: a fixed framebuffer size and GUI scale (no real window is opened). */
public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int m_85445_() { return width / guiScale; } // getGuiScaledWidth
    public int m_85446_() { return height / guiScale; } // getGuiScaledHeight
}
