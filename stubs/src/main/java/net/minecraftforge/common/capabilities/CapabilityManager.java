// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common.capabilities;


public class CapabilityManager {
    public static <T> Capability<T> get(CapabilityToken<T> p0) { return null; }
}
