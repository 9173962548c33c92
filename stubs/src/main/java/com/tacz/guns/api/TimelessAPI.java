// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class TimelessAPI {
    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation p0) { return null; }
    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation p0) { return null; }
    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack p0) { return null; }
}
