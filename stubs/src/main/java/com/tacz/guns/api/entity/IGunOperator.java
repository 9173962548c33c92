// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.GunOperator;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** What a living entity can do with a gun: draw, bolt and shoot it. */
public interface IGunOperator {
    void bolt();
    void draw(Supplier<ItemStack> gun);
    /** The cached attachment properties of the drawn gun, or null when none is drawn. */
    AttachmentCacheProperty getCacheProperty();
    ShooterDataHolder getDataHolder();
    boolean needCheckAmmo();
    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw, long timestamp);

    /** The entity's operator (one per entity). */
    static IGunOperator fromLivingEntity(LivingEntity entity) { return GunOperator.of(entity); }
}
