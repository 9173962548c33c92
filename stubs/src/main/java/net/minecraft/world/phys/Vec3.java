// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.phys;


public class Vec3 {
    public Vec3(double p0, double p1, double p2) { }
    public double f_82479_; // x
    public double f_82480_; // y
    public double f_82481_; // z
    public Vec3 m_82490_(double p0) { return null; } // scale
    public Vec3 m_82520_(double p0, double p1, double p2) { return null; } // add(double,double,double)
    public double m_82526_(Vec3 p0) { return 0D; } // dot
    public Vec3 m_82541_() { return null; } // normalize
    public Vec3 m_82546_(Vec3 p0) { return null; } // subtract
    public Vec3 m_82549_(Vec3 p0) { return null; } // add(Vec3)
    public double m_82553_() { return 0D; } // length
    public double m_82556_() { return 0D; } // lengthSqr
    public double m_82557_(Vec3 p0) { return 0D; } // distanceToSqr
    public Vec3() { }
}
