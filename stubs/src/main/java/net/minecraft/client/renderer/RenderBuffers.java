// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.renderer;


public class RenderBuffers {
    public MultiBufferSource.BufferSource m_110104_() { return null; } // bufferSource
}
