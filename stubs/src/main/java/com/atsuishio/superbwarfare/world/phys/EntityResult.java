// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.world.phys;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity a bullet hits, where, and whether in the head or the legs. */
public class EntityResult {
    private final Entity entity;
    private final Vec3 hitPos;
    private final boolean headshot;
    private final boolean legshot;

    public EntityResult(Entity entity, Vec3 hitPos, boolean headshot, boolean legshot) {
        this.entity = entity;
        this.hitPos = hitPos;
        this.headshot = headshot;
        this.legshot = legshot;
    }

    public Entity getEntity() { return entity; }
    public Vec3 getHitPos() { return hitPos; }
    public boolean isHeadshot() { return headshot; }
    public boolean isLegshot() { return legshot; }
}
