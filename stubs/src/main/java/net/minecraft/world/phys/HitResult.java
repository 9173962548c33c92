// Stand-in for the host API; not the real library.
package net.minecraft.world.phys;

/** What a ray or a projectile hit, and where. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract HitResult.Type m_6662_(); // getType
    public Vec3 m_82450_() { return location; } // getLocation

    public enum Type {
        MISS, BLOCK, ENTITY;
    }
}
