/*
 * Mixin interface that, once applied to EntityKineticBullet, lets other code call the bullet's own
 * onHitEntity with a hit result and segment endpoints, and overwrite its explosion and ignition
 * flags.
 */
package com.tacz.deadeye.mixin;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.TacHitResult;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = EntityKineticBullet.class, remap = false)
public interface EntityKineticBulletInvoker {
    /**
     * Callers cast an EntityKineticBullet to this interface; the start and end vectors go straight
     * to the bullet's own hit handling.
     */
    @Invoker(value = "onHitEntity", remap = false)
    void taczDeadEye$invokeOnHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec);

    /**
     * Only setters are declared, so the current flag values cannot be read through this interface.
     */
    @Accessor(value = "explosion", remap = false)
    void taczDeadEye$setExplosion(boolean explosion);

    @Accessor(value = "igniteEntity", remap = false)
    void taczDeadEye$setIgniteEntity(boolean igniteEntity);

    @Accessor(value = "igniteBlock", remap = false)
    void taczDeadEye$setIgniteBlock(boolean igniteBlock);
}
