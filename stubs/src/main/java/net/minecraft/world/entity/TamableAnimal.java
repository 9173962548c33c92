// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity;


public abstract class TamableAnimal extends Mob {
    public boolean m_21830_(LivingEntity p0) { return false; } // isOwnedBy
}
