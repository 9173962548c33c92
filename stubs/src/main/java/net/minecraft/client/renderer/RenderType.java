// Stand-in for the host API; not the real library.
package net.minecraft.client.renderer;

/** A named render state; vertices are batched per type. */
public abstract class RenderType {
    private static final RenderType LINES = new RenderType("lines") { };
    private final String name;

    protected RenderType(String name) { this.name = name; }

    public static RenderType m_110504_() { return LINES; } // lines

    @Override public String toString() { return name; }
}
