// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.gun.FireMode;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A gun's data: the ammo it takes, magazine size, fire rate (rounds per minute), bolt, fire modes,
 * draw and bolt times (seconds), reload, burst and camera recoil (degrees per shot).
 */
public class GunData {
    private final ResourceLocation ammoId;
    private final int ammoAmount, rpm;
    private final Bolt bolt;
    private final List<FireMode> fireModes;
    private final float drawTime, boltActionTime, recoilPitch, recoilYaw;
    private final GunReloadData reloadData;
    private final BurstData burstData;

    public GunData(ResourceLocation ammoId, int ammoAmount, int rpm, Bolt bolt, List<FireMode> fireModes, float drawTime,
                   float boltActionTime, GunReloadData reloadData, BurstData burstData, float recoilPitch, float recoilYaw) {
        this.ammoId = ammoId; this.ammoAmount = ammoAmount; this.rpm = rpm; this.bolt = bolt; this.fireModes = List.copyOf(fireModes);
        this.drawTime = drawTime; this.boltActionTime = boltActionTime; this.reloadData = reloadData; this.burstData = burstData;
        this.recoilPitch = recoilPitch; this.recoilYaw = recoilYaw;
    }

    public ResourceLocation getAmmoId() { return ammoId; }
    public int getAmmoAmount() { return ammoAmount; }
    public int getRoundsPerMinute() { return rpm; }
    public Bolt getBolt() { return bolt; }
    public List<FireMode> getFireModeSet() { return fireModes; }
    public float getDrawTime() { return drawTime; }
    public float getBoltActionTime() { return boltActionTime; }
    public GunReloadData getReloadData() { return reloadData; }
    public BurstData getBurstData() { return burstData; }
    public float getRecoilPitch() { return recoilPitch; }
    public float getRecoilYaw() { return recoilYaw; }
    /** No gun here charges its shots. */
    public Object getChargeData(FireMode mode) { return null; }

    /** Milliseconds between two shots: the burst's least interval in BURST mode, else one minute / RPM. */
    public long getShootInterval(LivingEntity shooter, FireMode mode, ItemStack stack) {
        return mode == FireMode.BURST ? (long) (burstData.getMinInterval() * 1000) : 60_000L / rpm;
    }

    /** Milliseconds between the rounds of one burst. */
    public long getBurstShootInterval() { return 60_000L / rpm; }
}
