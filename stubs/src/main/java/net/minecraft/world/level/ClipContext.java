// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public ClipContext(Vec3 p0, Vec3 p1, ClipContext.Block p2, ClipContext.Fluid p3, Entity p4) { }
    public ClipContext() { }
    public enum Block {
        COLLIDER;
    }
    public enum Fluid {
        NONE;
    }
}
