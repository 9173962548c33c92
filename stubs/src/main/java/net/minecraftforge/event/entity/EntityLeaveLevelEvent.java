// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.entity;

import net.minecraft.world.level.Level;

public class EntityLeaveLevelEvent extends EntityEvent {
    public Level getLevel() { return null; }
}
