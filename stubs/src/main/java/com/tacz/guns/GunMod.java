// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns;

import com.tacz.guns.client.event.CameraSetupEvent;
import com.tacz.guns.client.gameplay.LocalPlayerGunOperator;
import com.tacz.guns.client.input.ShootKey;
import com.tacz.guns.entity.shooter.GunOperator;
import net.minecraftforge.common.MinecraftForge;

/** Sets the gun mod up: its tick, input and camera handlers go on the Forge event bus (once; ModItems calls this). */
public final class GunMod {
    private static boolean started;

    private GunMod() { }

    public static synchronized void init() {
        if (started) return;
        started = true;
        MinecraftForge.EVENT_BUS.register(GunOperator.class);
        MinecraftForge.EVENT_BUS.register(LocalPlayerGunOperator.class);
        MinecraftForge.EVENT_BUS.register(ShootKey.class);
        MinecraftForge.EVENT_BUS.register(CameraSetupEvent.class);
    }
}
