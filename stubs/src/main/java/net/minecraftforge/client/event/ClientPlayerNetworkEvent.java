// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.client.event;


public class ClientPlayerNetworkEvent {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
