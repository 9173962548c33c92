// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static PacketDistributor<ServerPlayer> PLAYER;
    public PacketDistributor.PacketTarget with(Supplier<T> p0) { return null; }
    public static class PacketTarget {
    }
}
