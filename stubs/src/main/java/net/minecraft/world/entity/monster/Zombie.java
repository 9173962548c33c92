// Stand-in for the host API; not the real library.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.level.Level;

/** A zombie (undead; it stands still here). */
public class Zombie extends Mob {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override public MobType m_6336_() { return MobType.UNDEAD; }
}
