// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The scoring part of a target (at its lower half): counts the hits and remembers the last shooter. */
public class TargetBlockEntity extends BlockEntity {
    private int hits;
    private Entity lastShooter;

    public TargetBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public void recordHit(Projectile projectile) {
        hits++;
        lastShooter = projectile.m_19749_();
    }

    public int getHits() { return hits; }
    public Entity getLastShooter() { return lastShooter; }
}
