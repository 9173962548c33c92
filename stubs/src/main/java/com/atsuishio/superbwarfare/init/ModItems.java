// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.SuperbWarfare;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The mod's items, registered under superbwarfare: rifle ammo, a handheld rifle and the heavy
 * machine gun mounted on the test vehicle. Making them sets the mod up (SuperbWarfare.init).
 */
public final class ModItems {
    public static final Item RIFLE_AMMO = register("rifle_ammo", new Item());
    /** 5 rounds, 600 rpm, one bullet of 6 damage, spread 1, self-loading. */
    public static final GunItem TEST_RIFLE = register("test_rifle", new GunItem(5, 600, 1, 1.0, 6.0F, 0, RIFLE_AMMO));
    /** 50 rounds, 400 rpm, one bullet of 10 damage, spread 0.5, self-loading. */
    public static final GunItem TEST_HEAVY_MACHINE_GUN =
            register("test_heavy_machine_gun", new GunItem(50, 400, 1, 0.5, 10.0F, 0, RIFLE_AMMO));

    static { SuperbWarfare.init(); }

    private ModItems() { }

    private static <T extends Item> T register(String name, T item) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation("superbwarfare", name), item);
    }

    /** Host control: the gun with ammo rounds loaded. */
    public static ItemStack gun(GunItem item, int ammo) {
        ItemStack stack = new ItemStack(item);
        GunData.from(stack).setAmmo(ammo);
        return stack;
    }

    /** Host control: count rounds of rifle ammo. */
    public static ItemStack ammo(int count) { return new ItemStack(RIFLE_AMMO, count); }
}
