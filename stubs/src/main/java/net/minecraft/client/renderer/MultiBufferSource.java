// Stand-in for the host API; not the real library.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    /** One vertex as drawn: position after the pose matrix, its colour, and its normal after the normal matrix. */
    record Vertex(float x, float y, float z, int r, int g, int b, int a, Vector3f normal) { }

    /** Collects vertices per render type; `endBatch` hands a type's vertices over as drawn. */
    public static class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> building = new HashMap<>();
        private final Map<RenderType, List<Vertex>> drawn = new HashMap<>();

        public void m_109912_(RenderType type) { // endBatch(RenderType)
            List<Vertex> batch = building.remove(type);
            if (batch != null) {
                drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(batch);
            }
        }

        public VertexConsumer m_6299_(RenderType type) { // getBuffer
            return new Recorder(building.computeIfAbsent(type, t -> new ArrayList<>()));
        }

        /** Host control: the vertices drawn with this type since the last `clearDrawn`. */
        public List<Vertex> getDrawn(RenderType type) { return drawn.getOrDefault(type, List.of()); }

        public void clearDrawn() { drawn.clear(); }
    }

    final class Recorder implements VertexConsumer {
        private final List<Vertex> out;
        private final Vector3f pos = new Vector3f();
        private final Vector3f normal = new Vector3f();
        private int r = 255, g = 255, b = 255, a = 255;

        Recorder(List<Vertex> out) { this.out = out; }

        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            matrix.transformPosition(x, y, z, pos);
            return this;
        }
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            this.r = r; this.g = g; this.b = b; this.a = a;
            return this;
        }
        public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
            matrix.transform(x, y, z, normal);
            return this;
        }
        public void m_5752_() { out.add(new Vertex(pos.x, pos.y, pos.z, r, g, b, a, new Vector3f(normal))); }
    }
}
