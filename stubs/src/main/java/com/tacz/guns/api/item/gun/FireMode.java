// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.item.gun;


public enum FireMode {
    BURST;
}
