// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.pojo.data.gun;

/** Burst fire: rounds per burst and the least time between bursts, in seconds. */
public class BurstData {
    private final int count;
    private final double minInterval;

    public BurstData(int count, double minInterval) { this.count = count; this.minInterval = minInterval; }

    public int getCount() { return count; }
    public double getMinInterval() { return minInterval; }
}
