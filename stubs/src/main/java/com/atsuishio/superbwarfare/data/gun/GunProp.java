// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.entity.projectile.ProjectileEntity;
import com.atsuishio.superbwarfare.item.gun.GunItem;
import java.util.function.Function;
import net.minecraft.world.entity.EntityType;

/** A property of a gun, read with GunData.get: fire rate, bullets per shot, spread, what it fires. */
public final class GunProp<T> {
    public static final GunProp<Double> RPM = new GunProp<>(item -> item.rpm);
    public static final GunProp<Integer> PROJECTILE_AMOUNT = new GunProp<>(item -> item.projectileAmount);
    public static final GunProp<Double> SPREAD = new GunProp<>(item -> item.spread);
    /** Every gun here fires ProjectileEntity bullets (no ray weapons). */
    public static final GunProp<EntityType<?>> PROJECTILE = new GunProp<>(item -> ProjectileEntity.TYPE);

    private final Function<GunItem, T> reader;

    private GunProp(Function<GunItem, T> reader) { this.reader = reader; }

    T read(GunItem item) { return reader.apply(item); }
}
