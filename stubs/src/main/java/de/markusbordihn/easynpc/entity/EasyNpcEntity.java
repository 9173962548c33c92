// Stand-in for the Easy NPC mod; not the real library.
package de.markusbordihn.easynpc.entity;

import de.markusbordihn.easynpc.data.configuration.ConfigurationData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A named NPC standing where it is put; its types are registered under the easy_npc namespace. */
public class EasyNpcEntity extends Mob {
    public static final EntityType<EasyNpcEntity> HUMANOID = register("humanoid");
    /** The generic model entity: humanoid only when its configuration says so. */
    public static final EntityType<EasyNpcEntity> EASY_MODEL_ENTITIES_NPC = register("easy_model_entities_npc");

    private String name = "NPC";
    private ConfigurationData configurationData;

    public EasyNpcEntity(EntityType<? extends EasyNpcEntity> type, Level level) { super(type, level); }

    private static EntityType<EasyNpcEntity> register(String path) {
        ResourceLocation id = new ResourceLocation("easy_npc", path);
        return ForgeRegistries.ENTITY_TYPES.register(id, new EntityType<>(id, EasyNpcEntity::new, 0.6F, 1.8F, 1.62F));
    }

    public ConfigurationData getConfigurationData() { return configurationData; }

    /** Host control: the model configuration the NPC was set up with. */
    public void setConfigurationData(ConfigurationData data) { configurationData = data; }

    /** Host control: the name the NPC's owner gave it. */
    public void setNpcName(String name) { this.name = name; }

    @Override public Component m_7755_() { return Component.m_237113_(name); } // getName
}
