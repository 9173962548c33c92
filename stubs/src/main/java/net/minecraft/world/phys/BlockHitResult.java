// Stand-in for the host API; not the real library.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A block hit (or a miss, made by {@link #miss}). */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean inside, miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        this(false, location, direction, pos, inside);
    }
    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        super(location);
        this.miss = miss; this.direction = direction; this.pos = pos; this.inside = inside;
    }

    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, location, direction, pos, false);
    }

    public HitResult.Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; } // getType
    public BlockPos m_82425_() { return pos; } // getBlockPos
    public Direction m_82434_() { return direction; } // getDirection
    public boolean isInside() { return inside; }
}
