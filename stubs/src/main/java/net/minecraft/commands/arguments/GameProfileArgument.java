// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;

public class GameProfileArgument implements ArgumentType<Object> {
    public static GameProfileArgument m_94584_() { return null; } // gameProfile
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> p0, String p1) { return null; } // getGameProfiles
}
