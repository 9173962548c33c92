// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.config.util;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

/** Head boxes by entity type, relative to the entity's position (the gun mod's headshot config, default entries). */
public class HeadShotAABBConfigRead {
    private static final Map<ResourceLocation, AABB> HEADS = Map.of(
            new ResourceLocation("minecraft", "player"), new AABB(-0.35, 1.4, -0.35, 0.35, 1.85, 0.35),
            new ResourceLocation("minecraft", "zombie"), new AABB(-0.35, 1.45, -0.35, 0.35, 1.95, 0.35));

    /** The head box of the entity type, or null when it has none configured. */
    public static AABB getAABB(ResourceLocation entityType) { return HEADS.get(entityType); }
}
