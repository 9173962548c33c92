// Stand-in for the host API; not the real library.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Posted once the server has stopped and saved. */
public class ServerStoppedEvent extends Event {
    private final MinecraftServer server;

    public ServerStoppedEvent(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
}
