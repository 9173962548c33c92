// Stand-in for the host API (compile surface); not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return null; }
    public static boolean getBool(CommandContext<?> p0, String p1) { return false; }
}
