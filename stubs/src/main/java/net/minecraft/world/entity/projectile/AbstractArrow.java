// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.projectile;


public abstract class AbstractArrow extends Projectile {
    public double m_36789_() { return 0D; } // getBaseDamage
    public boolean m_36792_() { return false; } // isCritArrow
}
