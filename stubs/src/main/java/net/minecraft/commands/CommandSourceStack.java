// Stand-in for the host API; not the real library.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the entity (null = the server console), the server, and the permission level (0-4). */
public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(Entity entity, MinecraftServer server, int permissionLevel) {
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; } // hasPermission
    public Entity m_81373_() { return entity; } // getEntity
    public MinecraftServer m_81377_() { return server; } // getServer

    public ServerPlayer m_81375_() throws CommandSyntaxException { // getPlayerOrException
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
    }

    /** Feedback to the source; with allowLogging also to the other ops online, as "[Name: text]". */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { // sendSuccess
        Component text = message.get();
        send(text);
        if (allowLogging) broadcastToOps(text);
    }

    public void m_81352_(Component message) { // sendFailure
        send(message);
    }

    /** The source's name: the player's, or "Server". */
    public String getTextName() {
        return entity instanceof ServerPlayer player ? player.m_36316_().getName() : "Server";
    }

    private void send(Component text) {
        if (entity != null) entity.m_213846_(text);
        else System.out.println(text.getString());
    }

    private void broadcastToOps(Component text) {
        Component line = Component.m_237113_("[" + getTextName() + ": ").m_7220_(text).m_7220_(Component.m_237113_("]"));
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player != entity && server.m_6846_().isOp(player.m_36316_())) player.m_213846_(line);
        }
    }
}
