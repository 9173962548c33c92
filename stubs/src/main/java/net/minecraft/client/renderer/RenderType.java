// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.renderer;


public abstract class RenderType {
    public static RenderType m_110504_() { return null; } // lines
}
