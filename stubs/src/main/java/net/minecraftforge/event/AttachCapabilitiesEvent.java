// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
    public void addCapability(ResourceLocation p0, ICapabilityProvider p1) { }
    public void addListener(Runnable p0) { }
    public T getObject() { return null; }
}
