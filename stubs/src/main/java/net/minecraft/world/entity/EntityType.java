// Stand-in for the host API; not the real library.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: id, size, eye height and a factory. The vanilla ones are registered in ForgeRegistries.ENTITY_TYPES. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F, 1.62F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F, 0.13F);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, 0.5F, 0.5F, 0.13F);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, 0.25F, 0.25F, 0.2125F);

    public interface Factory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final ResourceLocation id;
    private final Factory<T> factory;
    /**
     * Size and eye height are fixed per type here, while in the game they are looked up from the
     * entity and its pose (crouching, swimming, sleeping change them), so in this stub they never
     * vary.
     */
    private final float width, height, eyeHeight;

    public EntityType(ResourceLocation id, Factory<T> factory, float width, float height, float eyeHeight) {
        this.id = id; this.factory = factory; this.width = width; this.height = height; this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String name, Factory<T> factory, float w, float h, float eye) {
        EntityType<T> type = new EntityType<>(new ResourceLocation("minecraft", name), factory, w, h, eye);
        return ForgeRegistries.ENTITY_TYPES.register(type.id, type);
    }

    /** A new entity of this type in the level (not yet added to it). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public ResourceLocation getId() { return id; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    public Component m_20676_() { return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_()); } // getDescription

    @Override public String toString() { return id.toString(); }
}
