// Stand-in for the host API; not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.util.LazyOptional;

public interface ICapabilityProvider {
    default <T> LazyOptional<T> getCapability(Capability<T> capability) { return getCapability(capability, null); }

    <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side);
}
