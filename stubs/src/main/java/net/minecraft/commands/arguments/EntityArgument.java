// Stand-in for the host API; not the real library.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A single player, by name or `@s`; the name is read at parse time and looked up when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { return new EntityArgument(); } // player

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException { // getPlayer
        ServerPlayer player = findPlayer(context.getSource(), context.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException(new LiteralMessage("No player was found"));
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException { return readTarget(reader); }

    /** Reads "@s" or a player name. */
    static String readTarget(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String type = reader.readUnquotedString();
            if (type.equals("s")) return "@s";
            reader.setCursor(start);
            throw reader.error("Unknown selector type '@" + type + "'");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw reader.error("Invalid name or UUID");
        }
        return name;
    }

    /** "@s" is the source's own player; a name is an online player (any case), or null. */
    static ServerPlayer findPlayer(CommandSourceStack source, String target) {
        if (target.equals("@s")) return source.m_81373_() instanceof ServerPlayer player ? player : null;
        return source.m_81377_().m_6846_().m_11255_(target);
    }
}
