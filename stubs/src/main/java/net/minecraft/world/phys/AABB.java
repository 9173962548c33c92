// Stand-in for the host API; not the real library.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** An axis-aligned box; contains() excludes the max faces, as in the game. */
public class AABB {
    public final double f_82288_, f_82289_, f_82290_; // minX, minY, minZ
    public final double f_82291_, f_82292_, f_82293_; // maxX, maxY, maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }
    public AABB(Vec3 a, Vec3 b) { this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_); }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }
    public AABB m_82338_(BlockPos p) { return move(p.m_123341_(), p.m_123342_(), p.m_123343_()); } // move(BlockPos)
    public double m_82362_() { return f_82291_ - f_82288_; } // getXsize
    public double m_82376_() { return f_82292_ - f_82289_; } // getYsize
    public double m_82385_() { return f_82293_ - f_82290_; } // getZsize
    public AABB m_82369_(Vec3 v) { // expandTowards
        return new AABB(f_82288_ + Math.min(0, v.f_82479_), f_82289_ + Math.min(0, v.f_82480_), f_82290_ + Math.min(0, v.f_82481_),
                f_82291_ + Math.max(0, v.f_82479_), f_82292_ + Math.max(0, v.f_82480_), f_82293_ + Math.max(0, v.f_82481_));
    }
    public boolean m_82390_(Vec3 p) { // contains
        return p.f_82479_ >= f_82288_ && p.f_82479_ < f_82291_ && p.f_82480_ >= f_82289_ && p.f_82480_ < f_82292_
                && p.f_82481_ >= f_82290_ && p.f_82481_ < f_82293_;
    }
    public Vec3 m_82399_() { return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2); } // getCenter
    public AABB m_82400_(double d) { return new AABB(f_82288_ - d, f_82289_ - d, f_82290_ - d, f_82291_ + d, f_82292_ + d, f_82293_ + d); } // inflate
    public boolean intersects(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    /** Where the segment from→to enters this box; empty when it misses or starts inside. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        Hit hit = entry(from, to);
        return hit == null ? Optional.empty() : Optional.of(hit.point);
    }

    /** The entry point and the face crossed, or null. */
    public Hit entry(Vec3 from, Vec3 to) {
        double[] lo = {f_82288_, f_82289_, f_82290_}, hi = {f_82291_, f_82292_, f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - p[0], to.f_82480_ - p[1], to.f_82481_ - p[2]};
        double tIn = 0, tOut = 1;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-7) {
                if (p[i] < lo[i] || p[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
            double near = Math.min(t1, t2), far = Math.max(t1, t2);
            if (near > tIn) { tIn = near; axis = i; }
            tOut = Math.min(tOut, far);
            if (tIn > tOut) return null;
        }
        if (axis < 0) return null; // starts inside
        Direction face = switch (axis) {
            case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new Hit(new Vec3(p[0] + d[0] * tIn, p[1] + d[1] * tIn, p[2] + d[2] * tIn), face, tIn);
    }

    /**
     * Hit and entry have no counterpart in the game's AABB; there a face comes from the static
     * clip over a list of boxes, which returns a BlockHitResult.
     */
    public record Hit(Vec3 point, Direction face, double t) { }

    @Override public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
