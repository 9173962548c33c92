// Stand-in for the host API; not the real library.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /** The event bus of the mod being constructed. */
    public IEventBus getModEventBus() {
        return ModLoader.modEventBus(ModLoadingContext.get().getActiveNamespace());
    }
}
