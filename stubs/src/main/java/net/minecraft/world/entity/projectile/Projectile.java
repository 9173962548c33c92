// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/**
 * Something shot: it has an owner, moves by its motion each tick, and on crossing a block or an
 * entity box posts ProjectileImpactEvent (cancel = no hit) and then hits it.
 */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }
    public Entity m_19749_() { // getOwner
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && level != null) cachedOwner = level.getEntity(ownerUUID);
        return cachedOwner;
    }

    /** Launches along (x, y, z) at the speed, spread by the inaccuracy; faces the motion. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82520_(
                random.triangle(0.0, 0.0172275 * inaccuracy), random.triangle(0.0, 0.0172275 * inaccuracy),
                random.triangle(0.0, 0.0172275 * inaccuracy)).m_82490_(velocity);
        m_20256_(motion);
        m_146922_((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(motion.f_82480_, motion.horizontalDistance())));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { shoot(x, y, z, velocity, inaccuracy); } // shoot

    /** Launches in the shooter's pitch/yaw (plus extraPitch) and adds the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float extraPitch, float velocity, float inaccuracy) {
        float rad = (float) Math.PI / 180F;
        float x = -Mth.m_14031_(yRot * rad) * Mth.m_14089_(xRot * rad);
        float y = -Mth.m_14031_((xRot + extraPitch) * rad);
        float z = Mth.m_14089_(yRot * rad) * Mth.m_14089_(xRot * rad);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(m.f_82479_, shooter.m_20096_() ? 0.0 : m.f_82480_, m.f_82481_));
    }
    public void m_37251_(Entity shooter, float xRot, float yRot, float extraPitch, float velocity, float inaccuracy) { // shootFromRotation
        shootFromRotation(shooter, xRot, yRot, extraPitch, velocity, inaccuracy);
    }

    /** Moves one step along the motion, hitting the first block or entity on the way. */
    protected void moveAndHit() {
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, this, from, to,
                m_20191_().m_82369_(m_20184_()).m_82400_(1.0), this::canHitEntity);
        if (entityHit != null) hit = entityHit;
        boolean applied = hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit));
        if (applied) m_6532_(hit);
        // A block hit that was applied leaves the projectile where its handler put it.
        if (!m_213877_() && !(applied && hit.m_6662_() == HitResult.Type.BLOCK)) setPos(from.m_82549_(m_20184_()));
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = m_19749_();
        if (owner == null || leftOwner) return true;
        if (!owner.m_20191_().intersects(m_20191_().m_82369_(m_20184_()).m_82400_(1.0))) leftOwner = true;
        return target != owner;
    }

    protected void m_6532_(HitResult hit) { // onHit
        if (hit instanceof EntityHitResult e) m_5790_(e);
        else if (hit instanceof BlockHitResult b) m_8060_(b);
    }
    protected void m_5790_(EntityHitResult hit) { } // onHitEntity
    protected void m_8060_(BlockHitResult hit) { // onHitBlock: tells the block
        BlockState state = level.m_8055_(hit.m_82425_());
        state.m_60669_(level, state, hit, this);
    }
}
