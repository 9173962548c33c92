// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.resources;


public class ResourceKey<T> {
    public ResourceLocation m_135782_() { return null; } // location
}
