// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.pojo.data.gun;

/** How a gun reloads, and whether it needs no ammo to reload. */
public class GunReloadData {
    private final FeedType type;
    private final boolean infinite;

    public GunReloadData(FeedType type, boolean infinite) { this.type = type; this.infinite = infinite; }

    public FeedType getType() { return type; }
    public boolean isInfinite() { return infinite; }
}
