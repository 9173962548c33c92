// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.item.gun;

import com.atsuishio.superbwarfare.data.gun.GunData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * A gun: magazine size, fire rate (rpm), bullets per shot, spread, damage per bullet, the time a
 * bolt action takes (0 for a self-loading gun) and the ammo item it loads. Its rounds and bolt
 * state live on the stack (GunData).
 */
public class GunItem extends Item {
    public final int magazine;
    public final double rpm;
    public final int projectileAmount;
    public final double spread;
    public final float damage;
    public final long boltMillis;
    public final Item ammo;

    public GunItem(int magazine, double rpm, int projectileAmount, double spread, float damage, long boltMillis, Item ammo) {
        super(1);
        this.magazine = magazine;
        this.rpm = rpm;
        this.projectileAmount = projectileAmount;
        this.spread = spread;
        this.damage = damage;
        this.boltMillis = boltMillis;
        this.ammo = ammo;
    }

    /** Whether the gun fires when the fire key is let go (charged weapons) instead of on the press; none here. */
    public boolean useSpecialFireProcedure(GunData data) { return false; }

    /** The fire key let go: a gun with a special fire procedure fires its shot now. */
    public void onFireKeyRelease(GunData data, Player player, double power, boolean zoom) {
        data.shoot(player, spread, zoom, null);
    }
}
