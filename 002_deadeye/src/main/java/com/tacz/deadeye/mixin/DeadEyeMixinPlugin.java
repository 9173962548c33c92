/*
 * Decides, while mixins are being configured, which Deadeye mixins get applied, based on which
 * mods appear in the loading mod list. onLoad runs first and caches whether tacz, superbwarfare
 * and citadel are present. shouldApplyMixin then cuts each mixin's full class name down to its
 * simple name and looks it up in two fixed name sets. Mixins named in neither set, such as
 * ProjectileAccuracyMixin and MinecraftUseItemMixin, apply unless the tick-rate exception catches
 * them.
 */
package com.tacz.deadeye.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies target-specific mixins only when TaCZ or Superb Warfare is present. */
public final class DeadEyeMixinPlugin implements IMixinConfigPlugin {
    /**
     * Entries are simple class names, not fully qualified ones. A mixin class that is renamed must
     * also be renamed here, or it will apply unconditionally.
     */
    private static final Set<String> TACZ_MIXINS = Set.of("EntityKineticBulletDamageMixin", "EntityKineticBulletInvoker",
            "ModernKineticGunItemMixin", "LocalPlayerShootMixin", "ShootKeyMixin", "TaCZRecoilMixin");
    private static final Set<String> SUPERB_WARFARE_MIXINS = Set.of("SuperbWarfareRecoilMixin", "SuperbWarfareShotGateMixin");

    /**
     * Read only in shouldApplyMixin; each stays false until onLoad has set it from the loading mod
     * list.
     */
    private boolean taczLoaded;
    private boolean superbWarfareLoaded;
    private boolean citadelLoaded;

    @Override public void onLoad(String mixinPackage) {
        taczLoaded = FMLLoader.getLoadingModList().getModFileById("tacz") != null;
        superbWarfareLoaded = FMLLoader.getLoadingModList().getModFileById("superbwarfare") != null;
        citadelLoaded = FMLLoader.getLoadingModList().getModFileById("citadel") != null;
    }

    @Override public String getRefMapperConfig() { return null; }

    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        int separator = mixinClassName.lastIndexOf('.');
        // Example: com.tacz.deadeye.mixin.ShootKeyMixin becomes ShootKeyMixin; a name with no dot
        // is used whole.
        String mixinName = separator < 0 ? mixinClassName : mixinClassName.substring(separator + 1);
        if (TACZ_MIXINS.contains(mixinName)) return taczLoaded;
        if (SUPERB_WARFARE_MIXINS.contains(mixinName)) return superbWarfareLoaded;
        // The server tick-rate mixin is skipped when Citadel is loaded.
        if ("MinecraftServerTickRateMixin".equals(mixinName) && citadelLoaded) return false;
        return true;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
