// Stand-in for the host API; not the real library.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** The client's connection: chat goes to the server player; packets the server sent are applied each tick. */
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;
    private int packetsRead;

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    /** The local player says the message in chat. */
    public void m_246175_(String message) { Level.runOnSide(false, () -> serverPlayer.chat(message)); } // sendChat

    /** Applies the packets the server sent since the last tick (the selected hotbar slot). */
    public void tick() {
        List<Packet<?>> sent = serverPlayer.f_8906_.getSentPackets();
        for (; packetsRead < sent.size(); packetsRead++) {
            if (sent.get(packetsRead) instanceof ClientboundSetCarriedItemPacket carried) {
                Minecraft.m_91087_().f_91074_.m_150109_().f_35977_ = carried.getSlot();
            }
        }
    }
}
