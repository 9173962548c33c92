// Stand-in for the host API; not the real library.
package net.minecraft;

/** Misc helpers. */
public class Util {
    /** Monotonic milliseconds. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; } // getMillis
}
