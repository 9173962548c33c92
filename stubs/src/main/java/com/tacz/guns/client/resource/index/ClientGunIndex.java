// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

/** The client-side entry of a gun id. */
public class ClientGunIndex {
    private final GunData gunData;

    public ClientGunIndex(GunData gunData) { this.gunData = gunData; }

    public GunData getGunData() { return gunData; }
}
