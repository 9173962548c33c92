// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    public static class BufferSource implements MultiBufferSource {
        public void m_109912_(RenderType p0) { } // endBatch(RenderType)
        public VertexConsumer m_6299_(RenderType p0) { return null; } // getBuffer
    }
}
