// Stand-in for the host API; not the real library.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block shape: boxes in block-local coordinates (0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); } // isEmpty
    public List<AABB> m_83299_() { return boxes; } // toAabbs

    /** The first hit of the segment on this shape placed at pos, or null (a start inside hits at once). */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 delta = to.m_82546_(from);
        if (boxes.isEmpty() || delta.m_82556_() < 1.0E-7) return null;
        Vec3 nudged = from.m_82549_(delta.m_82490_(0.001));
        AABB.Hit best = null;
        for (AABB local : boxes) {
            AABB box = local.m_82338_(pos);
            if (box.m_82390_(nudged)) {
                return new BlockHitResult(nudged, Direction.getNearest(delta.f_82479_, delta.f_82480_, delta.f_82481_).m_122424_(), pos, true);
            }
            AABB.Hit hit = box.entry(from, to);
            if (hit != null && (best == null || hit.t() < best.t())) best = hit;
        }
        return best == null ? null : new BlockHitResult(best.point(), best.face(), pos, false);
    }
}
