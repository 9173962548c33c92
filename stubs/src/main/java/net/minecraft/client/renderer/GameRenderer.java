// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    public Camera m_109153_() { return null; } // getMainCamera
}
