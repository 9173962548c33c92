// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.util;

import com.tacz.guns.resource.pojo.data.gun.GunData;
import net.minecraft.world.item.ItemStack;

public final class AttachmentDataUtils {
    private AttachmentDataUtils() { }

    /** Magazine size with the gun's attachments; no extended magazines exist here, so the gun's own size. */
    public static int getAmmoCountWithAttachment(ItemStack gun, GunData gunData) { return gunData.getAmmoAmount(); }
}
