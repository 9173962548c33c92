// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;

public class LivingDamageEvent extends LivingEvent {
    public float getAmount() { return 0F; }
    public DamageSource getSource() { return null; }
    public void setAmount(float p0) { }
}
