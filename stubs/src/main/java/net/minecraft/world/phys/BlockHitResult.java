// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 p0, Direction p1, BlockPos p2, boolean p3) { }
    public HitResult.Type m_6662_() { return null; } // getType
    public BlockPos m_82425_() { return null; } // getBlockPos
    public Direction m_82434_() { return null; } // getDirection
    public BlockHitResult() { }
}
