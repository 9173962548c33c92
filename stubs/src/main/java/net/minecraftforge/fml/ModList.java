// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml;


public class ModList {
    public static ModList get() { return null; }
    public boolean isLoaded(String p0) { return false; }
}
