// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.phys;


public abstract class HitResult {
    public HitResult.Type m_6662_() { return null; } // getType
    public Vec3 m_82450_() { return null; } // getLocation
    public enum Type {
        BLOCK, MISS;
    }
}
