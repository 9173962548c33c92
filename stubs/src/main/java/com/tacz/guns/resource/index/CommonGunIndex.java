// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

/** The server-side entry of a gun id: its gun and bullet data. */
public class CommonGunIndex {
    private final GunData gunData;
    private final BulletData bulletData;

    public CommonGunIndex(GunData gunData, BulletData bulletData) { this.gunData = gunData; this.bulletData = bulletData; }

    public BulletData getBulletData() { return bulletData; }
    public GunData getGunData() { return gunData; }
}
