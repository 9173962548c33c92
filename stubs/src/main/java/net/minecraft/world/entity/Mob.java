// Stand-in for the host API; not the real library.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.level.Level;

/** A mob: stands where it is put and turns to look at what its look control names. */
public abstract class Mob extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    @Override public void tick() {
        super.tick();
        if (m_6084_()) lookControl.tick();
    }

    public LookControl m_21563_() { return lookControl; } // getLookControl
}
