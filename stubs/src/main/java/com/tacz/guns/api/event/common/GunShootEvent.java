// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class GunShootEvent extends Event {
    public LogicalSide getLogicalSide() { return null; }
    public LivingEntity getShooter() { return null; }
}
