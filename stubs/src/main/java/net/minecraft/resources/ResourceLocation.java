// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.resources;


public class ResourceLocation {
    public ResourceLocation(String p0, String p1) { }
    public String m_135815_() { return null; } // getPath
    public static ResourceLocation m_135820_(String p0) { return null; } // tryParse
    public String m_135827_() { return null; } // getNamespace
    public ResourceLocation() { }
}
