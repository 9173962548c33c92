// Stand-in for the host API; not the real library.
package net.minecraft.resources;

/** A typed id inside a registry (e.g. a dimension). */
public class ResourceKey<T> {
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    public static <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location) { return new ResourceKey<>(registry, location); }

    public ResourceLocation m_135782_() { return location; } // location
    public ResourceLocation registry() { return registry; }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
