// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.pojo.data.gun;

/** How a gun is reloaded. */
public enum FeedType {
    MAGAZINE, MANUAL, FUEL;
}
