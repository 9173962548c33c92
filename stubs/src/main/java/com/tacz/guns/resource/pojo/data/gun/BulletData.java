// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.pojo.data.gun;


public class BulletData {
    public int getBulletAmount() { return 0; }
}
