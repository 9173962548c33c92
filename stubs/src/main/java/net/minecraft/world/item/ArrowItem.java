// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/** Arrows: ammunition for bows and crossbows. */
public class ArrowItem extends Item {
    public AbstractArrow createArrow(Level level, ItemStack stack, LivingEntity shooter) { return new Arrow(level, shooter); }
}
