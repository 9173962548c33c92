// Stand-in for the host API; not the real library.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Read access to blocks, and ray tracing through their shapes. */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState
    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    /**
     * The first block whose shape (collision or outline, per the context) the segment hits, walking the
     * blocks along the segment in order; a MISS at the end point otherwise.
     */
    default BlockHitResult m_45547_(ClipContext ctx) { // clip
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.m_82546_(from);
        BlockHitResult miss = BlockHitResult.miss(to, Direction.getNearest(-d.f_82479_, -d.f_82480_, -d.f_82481_), BlockPos.containing(to.f_82479_, to.f_82480_, to.f_82481_));
        if (from.equals(to)) return miss;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        int sx = (int) Math.signum(d.f_82479_), sy = (int) Math.signum(d.f_82480_), sz = (int) Math.signum(d.f_82481_);
        // ray parameter at the next block boundary on each axis, and the step between boundaries
        double tx = boundary(from.f_82479_, d.f_82479_, x), ty = boundary(from.f_82480_, d.f_82480_, y), tz = boundary(from.f_82481_, d.f_82481_, z);
        double dx = sx == 0 ? Double.MAX_VALUE : sx / d.f_82479_, dy = sy == 0 ? Double.MAX_VALUE : sy / d.f_82480_, dz = sz == 0 ? Double.MAX_VALUE : sz / d.f_82481_;
        for (int guard = 0; guard < 100_000; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = ctx.getBlockShape(m_8055_(pos), this, pos).clip(from, to, pos);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += dx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += dy; }
            else { if (tz > 1) break; z += sz; tz += dz; }
        }
        return miss;
    }

    private static double boundary(double start, double delta, int cell) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (cell - start) / delta;
        return Double.MAX_VALUE;
    }
}
