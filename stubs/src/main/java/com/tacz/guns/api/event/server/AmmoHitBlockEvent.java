// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.event.server;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

/** A bullet hit a block; cancelling it keeps the block from reacting to the hit. */
public class AmmoHitBlockEvent extends Event {
    private final Level level;
    private final BlockHitResult hitResult;
    private final BlockState state;
    private final EntityKineticBullet ammo;

    public AmmoHitBlockEvent(Level level, BlockHitResult hitResult, BlockState state, EntityKineticBullet ammo) {
        this.level = level; this.hitResult = hitResult; this.state = state; this.ammo = ammo;
    }

    public Level getLevel() { return level; }
    public BlockHitResult getHitResult() { return hitResult; }
    public BlockState getState() { return state; }
    public EntityKineticBullet getAmmo() { return ammo; }
}
