// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.pojo.data.gun;


public class GunReloadData {
    public FeedType getType() { return null; }
    public boolean isInfinite() { return false; }
}
