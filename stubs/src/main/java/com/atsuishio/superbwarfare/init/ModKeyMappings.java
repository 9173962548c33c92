// Stand-in for the Superb Warfare mod; not the real library.
package com.atsuishio.superbwarfare.init;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/** The mod's keys: the fire key is the left mouse button. */
public final class ModKeyMappings {
    public static final KeyMapping FIRE = new KeyMapping("key.superbwarfare.fire", KeyConflictContext.IN_GAME,
            KeyModifier.NONE, InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, "key.categories.superbwarfare");

    private ModKeyMappings() { }
}
