// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public boolean m_280555_() { return false; } // blocksMotion ?
    public void m_60669_(Level p0, BlockState p1, BlockHitResult p2, Projectile p3) { } // onProjectileHit
    public boolean m_60713_(Block p0) { return false; } // is(Block)
    public Block m_60734_() { return null; } // getBlock
    public VoxelShape m_60808_(BlockGetter p0, BlockPos p1) { return null; } // getShape
    public VoxelShape m_60812_(BlockGetter p0, BlockPos p1) { return null; } // getCollisionShape
    public <T extends Comparable<T>> T m_61143_(Property<T> p0) { return null; } // getValue
}
