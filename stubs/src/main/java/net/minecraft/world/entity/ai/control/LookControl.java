// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns a mob toward a target, at most the given degrees per tick. */
public class LookControl {
    private final Mob mob;
    private Entity target;
    private float yMaxRotSpeed, xMaxRotAngle;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity target, float yMaxRotSpeed, float xMaxRotAngle) { // setLookAt
        this.target = target; this.yMaxRotSpeed = yMaxRotSpeed; this.xMaxRotAngle = xMaxRotAngle;
    }
    public Entity getTarget() { return target; }

    /** One tick of turning; the target is dropped once faced. */
    public void tick() {
        if (target == null) return;
        Vec3 d = target.m_146892_().m_82546_(mob.m_146892_());
        float wantY = (float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0F;
        float wantX = (float) -Math.toDegrees(Math.atan2(d.f_82480_, d.horizontalDistance()));
        mob.m_146922_(mob.m_146908_() + Mth.m_14036_(Mth.m_14177_(wantY - mob.m_146908_()), -yMaxRotSpeed, yMaxRotSpeed));
        mob.m_146926_(mob.m_146909_() + Mth.m_14036_(Mth.m_14177_(wantX - mob.m_146909_()), -xMaxRotAngle, xMaxRotAngle));
        if (Math.abs(Mth.m_14177_(wantY - mob.m_146908_())) < 1 && Math.abs(wantX - mob.m_146909_()) < 1) target = null;
    }
}
