// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

public class CommonGunIndex {
    public BulletData getBulletData() { return null; }
    public GunData getGunData() { return null; }
}
