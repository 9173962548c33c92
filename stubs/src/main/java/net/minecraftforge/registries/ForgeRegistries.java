// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static IForgeRegistry<EntityType<?>> ENTITY_TYPES;
    public static IForgeRegistry<Item> ITEMS;
    public static IForgeRegistry<SoundEvent> SOUND_EVENTS;
}
