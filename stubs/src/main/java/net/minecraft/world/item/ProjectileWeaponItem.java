// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import java.util.function.Predicate;

/** A weapon that shoots ammunition items. */
public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = s -> s.m_41720_() instanceof ArrowItem;
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY.or(s -> s.is(Items.FIREWORK_ROCKET));

    protected ProjectileWeaponItem() { super(1); }

    /** Ammo taken from the hands. */
    public Predicate<ItemStack> getSupportedHeldProjectiles() { return getAllSupportedProjectiles(); }
    /** Ammo taken from the inventory. */
    public abstract Predicate<ItemStack> getAllSupportedProjectiles();
}
