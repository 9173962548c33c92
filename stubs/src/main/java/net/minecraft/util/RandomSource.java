// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.util;


public interface RandomSource {
    double m_188500_(); // nextDouble
    float m_188501_(); // nextFloat
    int m_188503_(int p0); // nextInt(int)
    public static RandomSource m_216327_() { return null; } // create
    public static RandomSource m_216335_(long p0) { return null; } // create(long)
}
