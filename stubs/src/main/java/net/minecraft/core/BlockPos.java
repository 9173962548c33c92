// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.core;


public class BlockPos extends Vec3i {
    public long m_121878_() { return 0L; } // asLong
    public double m_123331_(Vec3i p0) { return 0D; } // distSqr
    public BlockPos m_7494_() { return null; } // above
    public BlockPos m_7495_() { return null; } // below
    public BlockPos m_7949_() { return null; } // immutable
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { }
        public BlockPos.MutableBlockPos m_122178_(int p0, int p1, int p2) { return null; } // set
    }
}
