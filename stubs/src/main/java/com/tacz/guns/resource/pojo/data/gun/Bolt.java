// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.pojo.data.gun;


public enum Bolt {
    OPEN_BOLT;
}
