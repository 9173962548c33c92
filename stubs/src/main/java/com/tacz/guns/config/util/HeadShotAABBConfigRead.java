// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.config.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

public class HeadShotAABBConfigRead {
    public static AABB getAABB(ResourceLocation p0) { return null; }
}
