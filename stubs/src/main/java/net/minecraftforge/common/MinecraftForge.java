// Stand-in for the host API; not the real library.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's event bus (the mods' buses are built by the loader). */
    public static final IEventBus EVENT_BUS = new EventBus();
}
