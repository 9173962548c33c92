// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity p0, Vec3 p1) { }
    public Entity m_82443_() { return null; } // getEntity
    public EntityHitResult() { }
}
