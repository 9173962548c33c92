// Stand-in for the host API; not the real library.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel of registered messages. Both ends live in this process: a message is encoded into a
 * FriendlyByteBuf, decoded by the receiving side's registration and handed to its handler, whose
 * queued work (NetworkEvent.Context.enqueueWork) runs at the receiving side's next tick.
 */
public class SimpleChannel {
    private record MessageType<MSG>(int id, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, MSG> decoder,
                                    BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
    }

    /** Messages for a player whose client has not started yet (sent while logging in). */
    private static final Map<UUID, List<Runnable>> PENDING = new LinkedHashMap<>();

    private final ResourceLocation name;
    private final Map<Integer, MessageType<?>> byId = new LinkedHashMap<>();
    private final Map<Class<?>, MessageType<?>> byType = new LinkedHashMap<>();
    private final List<Object> delivered = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public int messageCount() { return byId.size(); }

    /** Host control: every message this channel has delivered (as decoded), both ways, in order. */
    public List<Object> getDelivered() { return delivered; }

    public <MSG> void registerMessage(int id, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
                                      Optional<NetworkDirection> direction) {
        MessageType<MSG> message = new MessageType<>(id, type, encoder, decoder, handler, direction);
        if (byId.putIfAbsent(id, message) != null) throw new IllegalArgumentException("Duplicate message id " + id + " on " + name);
        byType.put(type, message);
    }

    /** From the client to the server, sent by the local player. */
    public <MSG> void sendToServer(MSG message) {
        Minecraft client = Minecraft.m_91087_();
        if (client == null || client.f_91074_ == null || ServerLifecycleHooks.getCurrentServer() == null) return;
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(client.f_91074_.m_20148_());
        if (sender != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /**
     * From the server to a player's client. Before any client has started, the message waits for
     * that player's client; otherwise it is dropped when the player has no client here.
     */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Minecraft client = Minecraft.m_91087_();
        UUID player = target.player().m_20148_();
        if (client == null) {
            PENDING.computeIfAbsent(player, key -> new ArrayList<>()).add(() -> deliver(message, NetworkDirection.PLAY_TO_CLIENT, null));
        } else if (client.f_91074_ != null && client.f_91074_.m_20148_().equals(player)) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Called when the client of this player starts: it receives what was sent while it joined. */
    public static void deliverPending(UUID player) {
        List<Runnable> waiting = PENDING.remove(player);
        PENDING.clear();
        if (waiting != null) waiting.forEach(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        MessageType<MSG> sent = (MessageType<MSG>) byType.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(sent.id);
        sent.encoder.accept(message, buffer);
        MessageType<Object> received = (MessageType<Object>) byId.get(buffer.m_130242_());
        if (received.direction.isPresent() && received.direction.get() != direction) return;
        Object decoded = received.decoder.apply(buffer);
        delivered.add(decoded);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        Level.runOnSide(direction == NetworkDirection.PLAY_TO_CLIENT, () -> received.handler.accept(decoded, () -> context));
    }
}
