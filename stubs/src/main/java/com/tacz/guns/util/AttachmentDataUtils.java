// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.util;

import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.world.item.ItemStack;

public final class AttachmentDataUtils {
    public static int getAmmoCountWithAttachment(ItemStack p0, GunData p1) { return 0; }
}
