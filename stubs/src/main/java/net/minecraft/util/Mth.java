// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.util;


public class Mth {
    public static double m_14008_(double p0, double p1, double p2) { return 0D; } // clamp(double)
    public static float m_14031_(float p0) { return 0F; } // sin
    public static float m_14036_(float p0, float p1, float p2) { return 0F; } // clamp(float)
    public static int m_14045_(int p0, int p1, int p2) { return 0; } // clamp(int)
    public static float m_14089_(float p0) { return 0F; } // cos
    public static int m_14107_(double p0) { return 0; } // floor(double)
    public static int m_14143_(float p0) { return 0; } // floor(float)
    public static int m_14165_(double p0) { return 0; } // ceil(double)
    public static int m_14167_(float p0) { return 0; } // ceil(float)
    public static float m_14177_(float p0) { return 0F; } // wrapDegrees(float)
    public static float m_14179_(float p0, float p1, float p2) { return 0F; } // lerp(float)
}
