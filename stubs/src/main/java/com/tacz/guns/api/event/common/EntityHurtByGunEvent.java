// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public abstract class EntityHurtByGunEvent extends Event {
    public LivingEntity getAttacker() { return null; }
    public Entity getHurtEntity() { return null; }
    public LogicalSide getLogicalSide() { return null; }
    public static class Post extends EntityHurtByGunEvent {
    }
}
