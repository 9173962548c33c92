// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.BurstData;
import com.tacz.guns.resource.pojo.data.gun.FeedType;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunReloadData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Lookups into the gun packs. This host has one built-in pack of three guns:
 * tacz:test_rifle (30 rounds, 600 RPM, closed bolt, auto/semi), tacz:test_sniper (5 rounds,
 * manual action: a bolt per shot, one-shot damage) and tacz:test_shotgun (6 shells, open bolt,
 * 8 pellets).
 */
public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> COMMON = new HashMap<>();
    private static final Map<ResourceLocation, ClientGunIndex> CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, GunDisplayInstance> DISPLAY = new HashMap<>();

    static {
        // The three guns are fixed at class load and never reload, while TaCZ builds these indexes
        // from the gun packs it loads.
        GunReloadData magazine = new GunReloadData(FeedType.MAGAZINE, false);
        add("test_rifle", new GunData(new ResourceLocation("tacz", "556x45"), 30, 600, Bolt.CLOSED_BOLT,
                List.of(FireMode.AUTO, FireMode.SEMI), 0.25F, 0.0F, magazine, new BurstData(3, 0.3), 0.8F, 0.2F),
                new BulletData(1, 6.0F, 10.0F, 0.01F, 0.5F, 100, 2.0F));
        add("test_sniper", new GunData(new ResourceLocation("tacz", "308"), 5, 40, Bolt.MANUAL_ACTION,
                List.of(FireMode.SEMI), 0.5F, 1.0F, magazine, new BurstData(1, 1.5), 3.0F, 0.5F),
                new BulletData(1, 30.0F, 15.0F, 0.01F, 0.0F, 100, 2.0F));
        add("test_shotgun", new GunData(new ResourceLocation("tacz", "12g"), 6, 70, Bolt.OPEN_BOLT,
                List.of(FireMode.SEMI), 0.3F, 0.0F, magazine, new BurstData(1, 0.9), 2.5F, 0.6F),
                new BulletData(8, 3.0F, 8.0F, 0.02F, 5.0F, 40, 1.5F));
    }

    private TimelessAPI() { }

    private static void add(String name, GunData gun, BulletData bullet) {
        ResourceLocation id = new ResourceLocation("tacz", name);
        COMMON.put(id, new CommonGunIndex(gun, bullet));
        CLIENT.put(id, new ClientGunIndex(gun));
        DISPLAY.put(id, new GunDisplayInstance(id));
    }

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) { return Optional.ofNullable(COMMON.get(gunId)); }
    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation gunId) { return Optional.ofNullable(CLIENT.get(gunId)); }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? Optional.empty() : Optional.ofNullable(DISPLAY.get(gun.getGunId(stack)));
    }
}
