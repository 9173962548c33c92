// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.network.simple;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
// UNKNOWN:MSG

public class SimpleChannel {
    public <MSG> void registerMessage(int p0, Class<MSG> p1, BiConsumer<MSG, FriendlyByteBuf> p2, Function<FriendlyByteBuf, MSG> p3, BiConsumer<MSG, Supplier<NetworkEvent.Context>> p4, Optional<NetworkDirection> p5) { }
    public <MSG> void send(PacketDistributor.PacketTarget p0, MSG p1) { }
    public <MSG> void sendToServer(MSG p0) { }
}
