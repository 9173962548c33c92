// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class FloatArgumentType implements ArgumentType<Float> {
    public static FloatArgumentType floatArg(float p0, float p1) { return null; }
    public static float getFloat(CommandContext<?> p0, String p1) { return 0F; }
}
