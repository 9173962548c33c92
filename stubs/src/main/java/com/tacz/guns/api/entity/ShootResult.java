// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.entity;

/** The outcome of a shot attempt. */
public enum ShootResult {
    SUCCESS, NOT_DRAW, IS_DRAWING, IS_BOLTING, NEED_BOLT, NO_AMMO, COOL_DOWN, FORGE_EVENT_CANCEL;
}
