// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public class EntityKineticBullet extends Projectile {
    public static class EntityResult {
        public EntityResult(Entity p0, Vec3 p1, boolean p2) { }
        public EntityResult() { }
    }
}
