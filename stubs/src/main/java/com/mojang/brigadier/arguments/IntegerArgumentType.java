// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public static int getInteger(CommandContext<?> p0, String p1) { return 0; }
    public static IntegerArgumentType integer(int p0, int p1) { return null; }
}
