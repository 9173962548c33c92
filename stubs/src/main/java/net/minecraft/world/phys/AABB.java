// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public AABB(Vec3 p0, Vec3 p1) { }
    public double f_82288_; // minX
    public double f_82289_; // minY
    public double f_82290_; // minZ
    public double f_82291_; // maxX
    public double f_82292_; // maxY
    public double f_82293_; // maxZ
    public AABB m_82338_(BlockPos p0) { return null; } // move(BlockPos)
    public double m_82362_() { return 0D; } // getXsize
    public AABB m_82369_(Vec3 p0) { return null; } // expandTowards
    public double m_82376_() { return 0D; } // getYsize
    public double m_82385_() { return 0D; } // getZsize
    public boolean m_82390_(Vec3 p0) { return false; } // contains
    public Vec3 m_82399_() { return null; } // getCenter
    public AABB m_82400_(double p0) { return null; } // inflate
    public AABB() { }
}
