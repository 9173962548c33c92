/*
 * Decides which living entities may take part in NPC interactions. Any AbstractVillager qualifies.
 * Entities registered under the easy_npc namespace qualify by their registry path or, for the
 * generic model entity, by a reflective check of their configuration. The reflective lookup runs
 * once under a lock and caches a getter and an expected model constant in volatile fields. Every
 * later check compares the getter's result to that constant by identity.
 */
package com.tacz.deadeye.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraftforge.registries.ForgeRegistries;

public final class EasyNpcDetector {
    private static volatile Method modelConfigGetter;
    private static volatile Object humanoidModel;
    private static volatile boolean apiResolved;

    private EasyNpcDetector() {
    }

    /**
     * Entities that fail m_6084_, pass m_213877_ or pass m_5833_ are rejected before any type
     * test. Example: a path ending in _humanoid_slim passes on its name alone, while
     * easy_model_entities_npc also needs the reflective model check.
     */
    public static boolean isEligible(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !living.m_6084_() || living.m_213877_() || living.m_5833_()) {
            return false;
        }
        if (living instanceof AbstractVillager) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        if (id == null || !"easy_npc".equals(id.m_135827_())) {
            return false;
        }
        String path = id.m_135815_();
        if (path.equals("humanoid") || path.equals("humanoid_slim")
                || path.endsWith("_humanoid") || path.endsWith("_humanoid_slim")) {
            return true;
        }
        return path.equals("easy_model_entities_npc") && hasHumanoidModel(living);
    }

    /**
     * Only the registry namespace is tested, so every easy_npc entity type matches whatever its
     * model.
     */
    public static boolean isEasyNpc(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && "easy_npc".equals(id.m_135827_());
    }

    /**
     * Returns false when the API could not be resolved, and also when invoking the getter fails;
     * that failure is logged at debug level only.
     */
    private static boolean hasHumanoidModel(LivingEntity living) {
        resolveModelApi(living.getClass());
        Method getter = modelConfigGetter;
        Object expected = humanoidModel;
        if (getter == null || expected == null) {
            return false;
        }
        try {
            return getter.invoke(living) == expected;
        } catch (ReflectiveOperationException | LinkageError e) {
            com.tacz.deadeye.DeadEyeMod.LOGGER.debug("Could not inspect Easy NPC model configuration", e);
            return false;
        }
    }

    /**
     * apiResolved is set before the lookup, so a failed lookup is not retried. The getter is taken
     * from the class of the first entity passed here and reused for all later entities.
     */
    private static synchronized void resolveModelApi(Class<?> entityClass) {
        if (apiResolved) {
            return;
        }
        apiResolved = true;
        try {
            Method getter = entityClass.getMethod("getConfigurationData");
            Class<?> configurationDataClass = Class.forName(
                    "de.markusbordihn.easynpc.data.configuration.ConfigurationData");
            Field modelField = configurationDataClass.getField("EASY_MODEL_HUMANOID");
            modelConfigGetter = getter;
            humanoidModel = modelField.get(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            com.tacz.deadeye.DeadEyeMod.LOGGER.debug("Easy NPC humanoid model API was not available", e);
        }
    }
}
