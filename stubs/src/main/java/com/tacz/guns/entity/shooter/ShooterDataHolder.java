// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.entity.shooter;

import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;

public class ShooterDataHolder {
    public long baseTimestamp;
    public Supplier<ItemStack> currentGunItem;
    public long drawTimestamp;
    public boolean isBolting;
}
