// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
    public MinecraftServer getServer() { return null; }
}
