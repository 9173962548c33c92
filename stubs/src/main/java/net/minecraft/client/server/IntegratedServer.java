// Stand-in for the host API; not the real library.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

/** The single-player server inside the client; publishServer() opens it to LAN. */
public class IntegratedServer extends MinecraftServer {
    private boolean published;

    public IntegratedServer(Path gameDir) { super(gameDir); }

    public void publishServer() { published = true; }

    @Override public boolean m_129792_() { return true; } // isSingleplayer
    @Override public boolean m_6992_() { return published; } // isPublished
}
