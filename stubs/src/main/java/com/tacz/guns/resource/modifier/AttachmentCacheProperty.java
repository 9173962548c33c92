// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.resource.modifier;

import com.tacz.guns.resource.modifier.custom.SilenceModifier;
import it.unimi.dsi.fastutil.Pair;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

/**
 * Gun properties worked out from a gun's attachments when it is drawn. The one attachment slot
 * here is the muzzle (tag AttachmentMUZZLE): tacz:silencer silences the gun, which the
 * SilenceModifier.ID entry holds as (sound distance in blocks, silenced).
 */
public class AttachmentCacheProperty {
    public static final String MUZZLE = "AttachmentMUZZLE", SILENCER = "tacz:silencer";
    private final Map<String, Object> cache = new HashMap<>();

    public AttachmentCacheProperty(ItemStack gun) {
        boolean silenced = gun.m_41783_() != null && SILENCER.equals(gun.m_41783_().m_128461_(MUZZLE));
        cache.put(SilenceModifier.ID, Pair.of(silenced ? 48 : 128, silenced));
    }

    @SuppressWarnings("unchecked")
    public <T> T getCache(String key) { return (T) cache.get(key); }
}
