// Stand-in for the TaCZ gun mod (compile surface); not the real library.
package com.tacz.guns.client.event;

import net.minecraftforge.client.event.ViewportEvent;

/** Client camera handlers of the gun mod: recoil kicks the camera when a shot is fired. */
public class CameraSetupEvent {
    public static void initialCameraRecoil(ViewportEvent.ComputeCameraAngles event) { }

    public static void applyCameraRecoil(ViewportEvent.ComputeCameraAngles event) { }
}
