// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;

public abstract class Mob extends LivingEntity {
    public LookControl m_21563_() { return null; } // getLookControl
}
