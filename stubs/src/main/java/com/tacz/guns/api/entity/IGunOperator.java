// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import java.util.function.Supplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGunOperator {
    void bolt();
    void draw(Supplier<ItemStack> p0);
    public static IGunOperator fromLivingEntity(LivingEntity p0) { return null; }
    AttachmentCacheProperty getCacheProperty();
    ShooterDataHolder getDataHolder();
    boolean needCheckAmmo();
    ShootResult shoot(Supplier<Float> p0, Supplier<Float> p1, long p2);
}
