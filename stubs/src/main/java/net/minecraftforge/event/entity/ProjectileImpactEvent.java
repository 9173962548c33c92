// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    public Projectile getProjectile() { return null; }
    public HitResult getRayTraceResult() { return null; }
}
