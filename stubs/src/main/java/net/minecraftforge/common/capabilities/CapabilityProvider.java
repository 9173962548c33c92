// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    public <T> LazyOptional<T> getCapability(Capability<T> p0, Direction p1) { return null; }
    public void invalidateCaps() { }
    public void reviveCaps() { }
}
