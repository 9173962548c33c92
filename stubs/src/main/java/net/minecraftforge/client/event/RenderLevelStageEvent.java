// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    public Camera getCamera() { return null; }
    public float getPartialTick() { return 0F; }
    public PoseStack getPoseStack() { return null; }
    public Matrix4f getProjectionMatrix() { return null; }
    public RenderLevelStageEvent.Stage getStage() { return null; }
    public static class Stage {
        public static RenderLevelStageEvent.Stage AFTER_PARTICLES;
    }
}
