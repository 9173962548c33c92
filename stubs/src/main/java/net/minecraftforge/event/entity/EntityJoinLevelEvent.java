// Stand-in for the host API; not the real library.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** An entity is about to be added to a level; cancelling keeps it out. */
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) { super(entity); this.level = level; }

    public Level getLevel() { return level; }
}
