// Stand-in for the host API; not the real library.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A registry of game objects by id (items, entity types, sound events). */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new LinkedHashMap<>();

    public <T extends V> T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public V getValue(ResourceLocation id) { return byId.get(id); }

    public Collection<V> getValues() { return byId.values(); }
}
