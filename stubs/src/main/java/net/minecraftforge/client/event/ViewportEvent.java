// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    public Camera getCamera() { return null; }
    public double getPartialTick() { return 0D; }
    public static class ComputeCameraAngles extends ViewportEvent {
        public void setPitch(float p0) { }
        public void setYaw(float p0) { }
    }
    public static class ComputeFov extends ViewportEvent {
        public double getFOV() { return 0D; }
    }
}
