// Stand-in for the host API (compile surface); not the real library.
package net.minecraft;


public class Util {
    public static long m_137550_() { return 0L; } // getMillis
}
