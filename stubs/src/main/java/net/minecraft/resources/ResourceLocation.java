// Stand-in for the host API; not the real library.
package net.minecraft.resources;

/** A namespaced id "namespace:path" (namespace defaults to "minecraft"). */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace, path;

    public ResourceLocation(String namespace, String path) {
        // The game throws its own ResourceLocationException here. This stub throws
        // IllegalArgumentException instead, so callers catching the game's exception type would
        // not catch this one.
        if (!validNamespace(namespace) || !validPath(path)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }
    public ResourceLocation(String id) { this(namespaceOf(id), pathOf(id)); }

    public String m_135815_() { return path; } // getPath
    public String m_135827_() { return namespace; } // getNamespace

    /** Null when the text is not a valid location. */
    public static ResourceLocation m_135820_(String id) { // tryParse
        if (id == null || !validNamespace(namespaceOf(id)) || !validPath(pathOf(id))) return null;
        return new ResourceLocation(namespaceOf(id), pathOf(id));
    }

    private static String namespaceOf(String id) { int i = id.indexOf(':'); return i <= 0 ? "minecraft" : id.substring(0, i); }
    private static String pathOf(String id) { int i = id.indexOf(':'); return i < 0 ? id : id.substring(i + 1); }
    private static boolean validNamespace(String s) { return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }
    private static boolean validPath(String s) { return s.chars().allMatch(c -> c == '/' || c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9'); }

    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
