// Stand-in for the host API; not the real library.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The first-person camera: at the entity's eyes, looking along its rotation. */
public class Camera {
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    /** Places the camera at the entity's eyes with the entity's rotation. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        this.position = entity.m_20299_(partialTick);
        setRotation(entity.m_146908_(), entity.m_146909_());
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
        forwards.set(0, 0, 1).rotate(rotation);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vector3f m_253058_() { return forwards; } // getLookVector
    public Vec3 m_90583_() { return position; } // getPosition
    public Entity m_90592_() { return entity; } // getEntity
}
