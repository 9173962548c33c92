// Stand-in for the host API; not the real library.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of model transforms (position matrix plus normal matrix). */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_252781_(Quaternionf rotation) { // mulPose
        Pose pose = stack.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }
    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); } // translate(float)
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); } // translate(double)
    public void m_85841_(float x, float y, float z) { // scale
        Pose pose = stack.getLast();
        pose.pose.scale(x, y, z);
        // Minecraft leaves the normal matrix alone for a positive uniform scale and otherwise
        // rescales it by the inverse cube root, while this stub scales it by 1/x, 1/y, 1/z and
        // skips it if any factor is zero.
        if (x != 0 && y != 0 && z != 0) {
            pose.normal.scale(1 / x, 1 / y, 1 / z);
        }
    }
    public void m_85836_() { // pushPose
        Pose pose = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }
    public void m_85849_() { stack.removeLast(); } // popPose
    public PoseStack.Pose m_85850_() { return stack.getLast(); } // last

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; } // pose
        public Matrix3f m_252943_() { return normal; } // normal
    }
}
