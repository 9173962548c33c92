// Stand-in for the host API; not the real library.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/** A projectile is about to hit a block or an entity; cancelling lets it pass. */
public class ProjectileImpactEvent extends EntityEvent {
    private final Projectile projectile;
    private final HitResult hit;

    public ProjectileImpactEvent(Projectile projectile, HitResult hit) { super(projectile); this.projectile = projectile; this.hit = hit; }

    public Projectile getProjectile() { return projectile; }
    public HitResult getRayTraceResult() { return hit; }
}
