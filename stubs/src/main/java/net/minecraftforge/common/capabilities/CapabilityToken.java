// Stand-in for the host API; not the real library.
package net.minecraftforge.common.capabilities;


public abstract class CapabilityToken<T> {
    public CapabilityToken() { }
}
