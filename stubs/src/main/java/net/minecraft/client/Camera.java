// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    public Vector3f m_253058_() { return null; } // getLookVector
    public Vec3 m_90583_() { return null; } // getPosition
    public Entity m_90592_() { return null; } // getEntity
}
