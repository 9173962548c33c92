// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.item.gun;

/** How a held trigger fires: AUTO keeps firing, SEMI fires once per press, BURST a few rounds per press. */
public enum FireMode {
    AUTO, SEMI, BURST;
}
