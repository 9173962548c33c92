// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent extends Event {
    public TickEvent.Phase phase;
    public LogicalSide side;
    public static class ClientTickEvent extends TickEvent {
    }
    public enum Phase {
        END, START;
    }
    public static class PlayerTickEvent extends TickEvent {
        public Player player;
    }
    public static class ServerTickEvent extends TickEvent {
    }
}
