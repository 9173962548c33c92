// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.entity;


public enum ShootResult {
    COOL_DOWN, IS_BOLTING, IS_DRAWING, NEED_BOLT, SUCCESS;
}
