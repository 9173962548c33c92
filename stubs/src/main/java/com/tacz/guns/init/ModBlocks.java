// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.init;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static RegistryObject<Block> TARGET;
}
