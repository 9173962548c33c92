// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.world.phys;

import net.minecraft.world.phys.EntityHitResult;

/** An entity hit that carries its EntityResult (head or leg hit). */
public class ExtendedEntityRayTraceResult extends EntityHitResult {
    private final EntityResult result;

    public ExtendedEntityRayTraceResult(EntityResult result) {
        super(result.getEntity(), result.getHitPos());
        this.result = result;
    }

    public EntityResult getResult() { return result; }
}
