// Stand-in for the host API; not the real library.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** An entity hit. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) { super(location); this.entity = entity; }
    public EntityHitResult(Entity entity) { this(entity, entity.m_20182_()); }

    public HitResult.Type m_6662_() { return Type.ENTITY; }
    public Entity m_82443_() { return entity; } // getEntity
}
