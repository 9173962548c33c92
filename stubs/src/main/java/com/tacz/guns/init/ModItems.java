// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.init;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** The gun mod's items, registered as tacz:modern_kinetic_gun and tacz:ammo; making them sets the gun mod up (GunMod.init). */
public final class ModItems {
    public static final ModernKineticGunItem MODERN_KINETIC_GUN =
            ForgeRegistries.ITEMS.register(new ResourceLocation("tacz", "modern_kinetic_gun"), new ModernKineticGunItem());
    public static final AmmoItem AMMO = ForgeRegistries.ITEMS.register(new ResourceLocation("tacz", "ammo"), new AmmoItem());

    static { GunMod.init(); }

    private ModItems() { }

    /**
     * Host control: a gun of the given id (e.g. "tacz:test_rifle") with ammoCount rounds in the
     * magazine; a closed or manual bolt also gets a round in the barrel when bulletInBarrel.
     */
    public static ItemStack gun(String gunId, int ammoCount, boolean bulletInBarrel) {
        ItemStack stack = new ItemStack(MODERN_KINETIC_GUN);
        stack.getOrCreateTag().m_128359_(ModernKineticGunItem.GUN_ID, gunId);
        MODERN_KINETIC_GUN.setCurrentAmmoCount(stack, ammoCount);
        boolean chamber = TimelessAPI.getCommonGunIndex(new ResourceLocation(gunId))
                .map(index -> index.getGunData().getBolt() != Bolt.OPEN_BOLT).orElse(false);
        MODERN_KINETIC_GUN.setBulletInBarrel(stack, chamber && bulletInBarrel);
        return stack;
    }

    /** Host control: count rounds of the given ammo (e.g. "tacz:556x45"). */
    public static ItemStack ammo(String ammoId, int count) {
        ItemStack stack = new ItemStack(AMMO, count);
        stack.getOrCreateTag().m_128359_(AmmoItem.AMMO_ID, ammoId);
        return stack;
    }
}
