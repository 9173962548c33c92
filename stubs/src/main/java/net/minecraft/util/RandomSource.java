// Stand-in for the host API; not the real library.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers (backed by java.util.Random here). */
public interface RandomSource {
    double m_188500_(); // nextDouble
    float m_188501_(); // nextFloat
    int m_188503_(int bound); // nextInt(int)

    /** a + b * (nextDouble - nextDouble), spread around a (Mojang: triangle). */
    default double triangle(double a, double b) { return a + b * (m_188500_() - m_188500_()); }

    public static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); } // create
    public static RandomSource m_216335_(long seed) { // create(long)
        Random random = new Random(seed);
        return new RandomSource() {
            public double m_188500_() { return random.nextDouble(); }
            public float m_188501_() { return random.nextFloat(); }
            public int m_188503_(int bound) { return random.nextInt(bound); }
        };
    }
}
