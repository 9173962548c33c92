// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.network.protocol;


public interface Packet<T> {
}
