// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;

public class LivingAttackEvent extends LivingEvent {
    public DamageSource getSource() { return null; }
}
