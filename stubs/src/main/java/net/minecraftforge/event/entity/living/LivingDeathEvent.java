// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.event.entity.living;


public class LivingDeathEvent extends LivingEvent {
}
