// Stand-in for the host API; not the real library.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Receives vertices one attribute at a time; `m_5752_` ends the vertex. */
public interface VertexConsumer {
    VertexConsumer m_252939_(Matrix3f p0, float p1, float p2, float p3); // normal
    VertexConsumer m_252986_(Matrix4f p0, float p1, float p2, float p3); // vertex
    void m_5752_(); // endVertex
    VertexConsumer m_6122_(int p0, int p1, int p2, int p3); // color
}
