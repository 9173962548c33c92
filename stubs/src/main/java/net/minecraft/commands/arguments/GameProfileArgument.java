// Stand-in for the host API; not the real library.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Player profiles by name or `@s`, found among the online players when the command runs. */
public class GameProfileArgument implements ArgumentType<String> {
    public static GameProfileArgument m_94584_() { return new GameProfileArgument(); } // gameProfile

    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException { // getGameProfiles
        String target = context.getArgument(name, String.class);
        // This stub finds only online players, one at a time, while the game also resolves offline
        // names through its profile cache and accepts selectors that match several players.
        ServerPlayer player = EntityArgument.findPlayer(context.getSource(), target);
        if (player == null) {
            throw new CommandSyntaxException(new LiteralMessage(target.equals("@s") ? "No player was found" : "That player does not exist"));
        }
        return List.of(player.m_36316_());
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException { return EntityArgument.readTarget(reader); }
}
