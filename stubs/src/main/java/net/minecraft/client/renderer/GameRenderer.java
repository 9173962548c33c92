// Stand-in for the host API; not the real library.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import org.joml.Matrix4f;

public class GameRenderer {
    public static final double DEFAULT_FOV = 70.0D;
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() { return mainCamera; } // getMainCamera

    /** Perspective projection for a vertical FOV in degrees over a framebuffer of this aspect. */
    public Matrix4f getProjectionMatrix(double fov, int width, int height) {
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) width / height, 0.05F, 256.0F);
    }
}
