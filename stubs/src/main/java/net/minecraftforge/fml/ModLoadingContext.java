// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    public static ModLoadingContext get() { return null; }
    public void registerConfig(ModConfig.Type p0, ForgeConfigSpec p1, String p2) { }
}
