// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.event.ClientEventHandler;
import net.minecraftforge.common.MinecraftForge;

/** Sets the mod up: its client handler goes on the Forge event bus (once; ModItems calls this). */
public final class SuperbWarfare {
    private static boolean started;

    private SuperbWarfare() { }

    public static synchronized void init() {
        if (started) return;
        started = true;
        MinecraftForge.EVENT_BUS.register(new ClientEventHandler());
    }
}
