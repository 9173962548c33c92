/*
 * Defines the client-side HUD spec as a single hud section holding two integer offsets, each
 * limited to -10,000 to 10,000 and defaulting to 0; this class only declares them and does not
 * read them.
 */
package com.tacz.deadeye.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Local HUD placement preferences. */
public final class HudConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment("Local Dead Eye HUD placement. Offsets are measured in scaled GUI pixels from the selected layout's default anchor.")
                .push("hud");
        HUD_OFFSET_X = builder.comment("Horizontal offset. Positive values move the HUD right.")
                .defineInRange("offsetX", 0, -10_000, 10_000);
        HUD_OFFSET_Y = builder.comment("Vertical offset. Positive values move the HUD down.")
                .defineInRange("offsetY", 0, -10_000, 10_000);
        builder.pop();
        SPEC = builder.build();
    }

    private HudConfig() {
    }
}
