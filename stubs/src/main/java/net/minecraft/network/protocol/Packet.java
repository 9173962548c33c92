// Stand-in for the host API; not the real library.
package net.minecraft.network.protocol;


public interface Packet<T> {
}
