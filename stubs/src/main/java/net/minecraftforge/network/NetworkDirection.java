// Stand-in for the host API; not the real library.
package net.minecraftforge.network;


public enum NetworkDirection {
    PLAY_TO_CLIENT, PLAY_TO_SERVER;
}
