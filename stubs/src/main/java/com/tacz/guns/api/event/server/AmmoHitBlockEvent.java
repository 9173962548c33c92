// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.event.server;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

public class AmmoHitBlockEvent extends Event {
    public AmmoHitBlockEvent(Level p0, BlockHitResult p1, BlockState p2, EntityKineticBullet p3) { }
    public EntityKineticBullet getAmmo() { return null; }
    public BlockHitResult getHitResult() { return null; }
    public Level getLevel() { return null; }
    public BlockState getState() { return null; }
    public AmmoHitBlockEvent() { }
}
