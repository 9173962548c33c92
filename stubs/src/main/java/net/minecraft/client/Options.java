// Stand-in for the host API; not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/** The client options the game and the mod read. */
public class Options {
    public boolean f_92062_; // hideGui
    /**
     * The option starts at 1.0 in this stub, while the game's default brightness is 0.5.
     */
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 1.0D);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public final KeyMapping keyUse = new KeyMapping("key.use", KeyConflictContext.IN_GAME, KeyModifier.NONE,
            InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", KeyConflictContext.IN_GAME, KeyModifier.NONE,
            InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, "key.categories.gameplay");

    public OptionInstance<Double> m_231927_() { return gamma; } // gamma
    public CameraType m_92176_() { return cameraType; } // getCameraType
    public void setCameraType(CameraType type) { this.cameraType = type; }
}
