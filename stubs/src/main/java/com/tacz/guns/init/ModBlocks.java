// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.init;

import com.tacz.guns.block.TargetBlock;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

/** The gun mod's blocks (tacz:target), registered in its own block registry (the host has no shared one). */
public class ModBlocks {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    private static final DeferredRegister<Block> REGISTER = DeferredRegister.create(BLOCKS, "tacz");
    public static final RegistryObject<Block> TARGET = REGISTER.register("target", TargetBlock::new);

    static { REGISTER.onRegister(new RegisterEvent()); }
}
