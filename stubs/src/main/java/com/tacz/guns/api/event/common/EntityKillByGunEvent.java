// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class EntityKillByGunEvent extends Event {
    public LivingEntity getAttacker() { return null; }
    public Entity getBullet() { return null; }
    public LivingEntity getKilledEntity() { return null; }
    public LogicalSide getLogicalSide() { return null; }
}
