// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    public Entity getEntity() { return null; }
}
