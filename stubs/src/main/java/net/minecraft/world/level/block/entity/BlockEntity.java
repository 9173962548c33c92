// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    public BlockPos m_58899_() { return null; } // getBlockPos
}
