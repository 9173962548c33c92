// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Picking the entity a segment passes through. */
public final class ProjectileUtil {
    private ProjectileUtil() { }

    /** The nearest entity (within maxDistSqr of from) whose box the segment from→to enters or starts in; null if none. */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSqr) { // getEntityHitResult
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDist = maxDistSqr;
        for (Entity e : shooter.m_9236_().getEntities(shooter, area, filter)) {
            AABB box = e.m_20191_();
            if (box.m_82390_(from)) {
                if (bestDist >= 0) { best = e; bestPoint = from; bestDist = 0; }
                continue;
            }
            var hit = box.clip(from, to);
            if (hit.isEmpty()) continue;
            double d = from.m_82557_(hit.get());
            if (d < bestDist || bestDist == 0) { best = e; bestPoint = hit.get(); bestDist = d; }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }

    /** For a moving projectile: the first entity box (grown by 0.3) the step from→to crosses. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.getEntities(projectile, area, filter)) {
            AABB box = e.m_20191_().m_82400_(0.3);
            Vec3 point = box.m_82390_(from) ? from : box.clip(from, to).orElse(null);
            if (point == null) continue;
            double d = from.m_82557_(point);
            if (d < bestDist) { best = e; bestPoint = point; bestDist = d; }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }
}
