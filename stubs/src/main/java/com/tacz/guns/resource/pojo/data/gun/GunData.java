// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class GunData {
    public Bolt getBolt() { return null; }
    public BurstData getBurstData() { return null; }
    public long getBurstShootInterval() { return 0L; }
    public Object getChargeData(FireMode p0) { return null; }
    public float getDrawTime() { return 0F; }
    public GunReloadData getReloadData() { return null; }
    public long getShootInterval(LivingEntity p0, FireMode p1, ItemStack p2) { return 0L; }
}
