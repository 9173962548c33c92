// Stand-in for the host API; not the real library.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items this host has (registered in ForgeRegistries.ITEMS). */
public class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item BOW = register("bow", new BowItem());
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem());
    public static final Item TRIDENT = register("trident", new TridentItem());
    public static final Item ARROW = register("arrow", new ArrowItem());
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem());
    public static final Item f_42688_ = FIREWORK_ROCKET; // FIREWORK_ROCKET

    private static Item register(String name, Item item) {
        return ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
    }
}
