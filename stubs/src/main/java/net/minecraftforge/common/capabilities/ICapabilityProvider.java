// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public interface ICapabilityProvider {
    public default <T> LazyOptional<T> getCapability(Capability<T> p0) { return null; }
    <T> LazyOptional<T> getCapability(Capability<T> p0, Direction p1);
}
