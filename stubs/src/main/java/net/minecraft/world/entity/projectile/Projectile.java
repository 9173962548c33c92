// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    public Entity m_19749_() { return null; } // getOwner
    public void m_37251_(Entity p0, float p1, float p2, float p3, float p4, float p5) { } // shootFromRotation
    public void m_6686_(double p0, double p1, double p2, float p3, float p4) { } // shoot
}
