// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

public class ClientGunIndex {
    public GunData getGunData() { return null; }
}
