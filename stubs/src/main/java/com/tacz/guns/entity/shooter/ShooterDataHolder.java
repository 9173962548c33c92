// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.entity.shooter;

import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;

/**
 * A shooter's gun state. Times are System.currentTimeMillis() values, except shootTimestamp,
 * which is in the shooter's shot clock (milliseconds since baseTimestamp, as shoot() receives it).
 */
public class ShooterDataHolder {
    public long baseTimestamp = System.currentTimeMillis();
    /** The drawn gun, or null when none is drawn. */
    public Supplier<ItemStack> currentGunItem;
    public long drawTimestamp = -1L;
    public boolean isBolting;
    public long boltTimestamp = -1L;
    public long shootTimestamp = Long.MIN_VALUE / 2;
}
