// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    public void m_288197_(Supplier<Component> p0, boolean p1) { } // sendSuccess
    public boolean m_6761_(int p0) { return false; } // hasPermission
    public Entity m_81373_() { return null; } // getEntity
    public ServerPlayer m_81375_() { return null; } // getPlayerOrException
    public MinecraftServer m_81377_() { return null; } // getServer
}
