// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.pojo.data.gun;


public class BurstData {
    public int getCount() { return 0; }
    public double getMinInterval() { return 0D; }
}
