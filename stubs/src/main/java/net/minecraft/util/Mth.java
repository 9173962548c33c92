// Stand-in for the host API; not the real library.
package net.minecraft.util;

/** Math helpers. */
public class Mth {
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); } // clamp(double)
    /**
     * sin and cos here call Math directly, unlike the game's Mth, which reads a precomputed table,
     * so results can differ slightly.
     */
    public static float m_14031_(float r) { return (float) Math.sin(r); } // sin
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); } // clamp(float)
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); } // clamp(int)
    public static float m_14089_(float r) { return (float) Math.cos(r); } // cos
    public static int m_14107_(double v) { return (int) Math.floor(v); } // floor(double)
    public static int m_14143_(float v) { return (int) Math.floor(v); } // floor(float)
    public static int m_14165_(double v) { return (int) Math.ceil(v); } // ceil(double)
    public static int m_14167_(float v) { return (int) Math.ceil(v); } // ceil(float)
    public static float m_14177_(float deg) { // wrapDegrees: into [-180, 180)
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); } // lerp(float)
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
}
