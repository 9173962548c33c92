// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<Object> {
    public static EntityArgument m_91466_() { return null; } // player
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> p0, String p1) { return null; } // getPlayer
}
