// Stand-in for the host API; not the real library.
package net.minecraftforge.event;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IGenericEvent;

/** Lets mods attach capability providers to a newly built object of type T. */
public class AttachCapabilitiesEvent<T> extends Event implements IGenericEvent<T> {
    private final Class<?> type;
    private final T object;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public AttachCapabilitiesEvent(Class<?> type, T object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public Type getGenericType() { return type; }

    public T getObject() { return object; }

    public void addCapability(ResourceLocation key, ICapabilityProvider provider) {
        if (capabilities.putIfAbsent(key, provider) != null) throw new IllegalStateException("Duplicate Capability Key: " + key + " " + provider);
    }

    /**
     * Hands out the event's own modifiable map; Forge returns an unmodifiable view, so providers
     * can be added only through addCapability.
     */
    public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return capabilities; }

    public void addListener(Runnable listener) { listeners.add(listener); }

    public List<Runnable> getListeners() { return listeners; }
}
