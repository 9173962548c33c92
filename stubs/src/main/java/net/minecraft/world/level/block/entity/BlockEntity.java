// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data living at a block position. */
public abstract class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    protected Level level;

    protected BlockEntity(BlockPos pos, BlockState state) { this.pos = pos.m_7949_(); this.state = state; }

    public BlockPos m_58899_() { return pos; } // getBlockPos
    public BlockState getBlockState() { return state; }
    public void setBlockState(BlockState state) { this.state = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
}
