// Stand-in for the host API; not the real library.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The player this client controls. It shares its server player's inventory (so the same stacks are
 * in hand on both sides), takes its health from the server, and each tick sends its position and
 * rotation to the server player: the host moves this player, as the game's client does. Health
 * and creative mode come from the server player.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_; // connection
    private final ServerPlayer serverPlayer;
    private final List<Component> clientMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer, ClientPacketListener connection) {
        super(level, serverPlayer.m_36316_(), serverPlayer.m_150109_());
        this.serverPlayer = serverPlayer;
        this.f_108617_ = connection;
        moveTo(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), serverPlayer.m_146908_(), serverPlayer.m_146909_());
        m_21153_(serverPlayer.m_21223_());
    }

    public ServerPlayer getServerPlayer() { return serverPlayer; }

    /** Rides what its server player rides (the client level shows the server's entities). */
    @Override public Entity m_20202_() { return serverPlayer.m_20202_(); } // getVehicle

    /** One client tick: take the server's packets, health and abilities, tick as a player, send the position. */
    @Override public void tick() {
        f_108617_.tick();
        m_21153_(serverPlayer.m_21223_());
        m_150110_().f_35937_ = serverPlayer.m_150110_().f_35937_;
        super.tick();
        serverPlayer.setPos(m_20185_(), m_20186_(), m_20189_());
        serverPlayer.m_146922_(m_146908_());
        serverPlayer.m_146926_(m_146909_());
    }

    /** Shown on screen in the game (chat or action bar); kept here for the host to read. */
    @Override public void m_5661_(Component message, boolean actionBar) { clientMessages.add(message); } // displayClientMessage

    public List<Component> getClientMessages() { return clientMessages; }
}
