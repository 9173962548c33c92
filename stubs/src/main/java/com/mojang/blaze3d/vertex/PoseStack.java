// Stand-in for the host API (compile surface); not the real library.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public void m_252781_(Quaternionf p0) { } // mulPose
    public void m_252880_(float p0, float p1, float p2) { } // translate(float)
    public void m_85836_() { } // pushPose
    public void m_85837_(double p0, double p1, double p2) { } // translate(double)
    public void m_85841_(float p0, float p1, float p2) { } // scale
    public void m_85849_() { } // popPose
    public PoseStack.Pose m_85850_() { return null; } // last
    public static final class Pose {
        public Matrix4f m_252922_() { return null; } // pose
        public Matrix3f m_252943_() { return null; } // normal
    }
}
