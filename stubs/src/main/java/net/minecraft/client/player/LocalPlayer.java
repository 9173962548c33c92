// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;


public class LocalPlayer extends AbstractClientPlayer {
    public ClientPacketListener f_108617_; // connection
}
