// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class GunFireEvent extends Event {
    public GunFireEvent(LivingEntity p0, ItemStack p1, LogicalSide p2) { }
    public GunFireEvent() { }
}
