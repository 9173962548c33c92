// Stand-in for the host API; not the real library.
package net.minecraft.world.entity;

/** Creature category (enchantment bonuses depend on it). */
public class MobType {
    public static final MobType UNDEFINED = new MobType();
    public static final MobType UNDEAD = new MobType();
    public static final MobType WATER = new MobType();
}
