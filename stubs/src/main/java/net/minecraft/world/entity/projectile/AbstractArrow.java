// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow-like projectile: falls (0.05/tick) with drag 0.99, sticks in blocks, damage = ceil(speed x base). */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean crit;
    protected boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /** Starts at the shooter's eyes (0.1 lower), owned by it. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, LivingEntity shooter) {
        this(type, level);
        setPos(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        setOwner(shooter);
    }

    @Override public void tick() {
        super.tick();
        if (inGround) {
            if (++life >= 1200) m_146870_();
            return;
        }
        moveAndHit();
        // Drag is always 0.99 in this stub. Minecraft's arrow uses 0.6 instead while in water.
        if (!m_213877_() && !inGround) m_20256_(m_20184_().m_82490_(0.99).m_82520_(0, -0.05, 0));
    }

    public double m_36789_() { return baseDamage; } // getBaseDamage
    public void setBaseDamage(double d) { baseDamage = d; }
    public boolean m_36792_() { return crit; } // isCritArrow
    public void setCritArrow(boolean c) { crit = c; }
    public boolean isInGround() { return inGround; }

    @Override protected void m_5790_(EntityHitResult hit) { // onHitEntity
        Entity target = hit.m_82443_();
        int damage = Mth.m_14165_(Mth.m_14008_(m_20184_().m_82553_() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (crit) damage = (int) Math.min((long) random.m_188503_(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = m_19749_();
        DamageSource source = m_269291_().m_269418_(this, owner == null ? this : owner);
        // Endermen are set on fire too here, while Minecraft's arrow skips them.
        if (m_6060_()) target.m_20254_(5);
        if (target.m_6469_(source, damage)) {
            m_146870_();
        } else { // bounced off
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
        }
    }

    @Override protected void m_8060_(BlockHitResult hit) { // onHitBlock: stick there
        super.m_8060_(hit);
        Vec3 back = m_20184_().m_82541_().m_82490_(0.05);
        setPos(hit.m_82450_().m_82546_(back));
        m_20256_(Vec3.ZERO);
        inGround = true;
        crit = false;
    }
}
