// Stand-in for the host API; not the real library.
package net.minecraft.core;

/** A block position. */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** The block containing the point (Mojang: containing). */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos relative(Direction d) { return offset(d.stepX, d.stepY, d.stepZ); }

    /** 26 bits x, 26 bits z, 12 bits y, as the game packs them. */
    public long m_121878_() { // asLong
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
    public double m_123331_(Vec3i o) { // distSqr
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    public BlockPos m_7494_() { return offset(0, 1, 0); } // above
    public BlockPos m_7495_() { return offset(0, -1, 0); } // below
    public BlockPos m_7949_() { return this; } // immutable

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public BlockPos.MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; } // set
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
