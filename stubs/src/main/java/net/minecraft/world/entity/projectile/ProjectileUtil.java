// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    public static EntityHitResult m_37287_(Entity p0, Vec3 p1, Vec3 p2, AABB p3, Predicate<Entity> p4, double p5) { return null; } // getEntityHitResult
}
