// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.pojo.data.gun;

/** How a gun chambers its rounds: open bolt fires from the magazine, closed bolt keeps one in the barrel, manual action needs a bolt per shot. */
public enum Bolt {
    OPEN_BOLT, CLOSED_BOLT, MANUAL_ACTION;
}
