// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        public CompletableFuture<Void> enqueueWork(Runnable p0) { return null; }
        public ServerPlayer getSender() { return null; }
        public void setPacketHandled(boolean p0) { }
    }
}
