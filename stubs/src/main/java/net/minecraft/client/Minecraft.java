// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    public Font f_91062_; // font
    public GameRenderer f_91063_; // gameRenderer
    public Options f_91066_; // options
    public MultiPlayerGameMode f_91072_; // gameMode
    public ClientLevel f_91073_; // level
    public LocalPlayer f_91074_; // player
    public Screen f_91080_; // screen
    public static Minecraft m_91087_() { return null; } // getInstance
    public IntegratedServer m_91092_() { return null; } // getSingleplayerServer
    public SoundManager m_91106_() { return null; } // getSoundManager
    public void m_91152_(Screen p0) { } // setScreen
    public Window m_91268_() { return null; } // getWindow
    public RenderBuffers m_91269_() { return null; } // renderBuffers
}
