// Stand-in for the host API; not the real library.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NetworkEvent {
    /** Where a message arrived: its direction and, on the server, the player who sent it. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player; null for messages to the client. */
        public ServerPlayer getSender() { return sender; }

        /** Hands the work to the receiving side's main thread: it runs at that side's next tick. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return direction == NetworkDirection.PLAY_TO_SERVER
                    ? ServerLifecycleHooks.getCurrentServer().submitAsync(work)
                    : Minecraft.m_91087_().submitAsync(work);
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}
