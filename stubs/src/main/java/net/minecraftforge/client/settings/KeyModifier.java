// Stand-in for the host API; not the real library.
package net.minecraftforge.client.settings;

import net.minecraft.client.gui.screens.Screen;

/** A modifier key a mapping needs held. NONE is always satisfied. */
public enum KeyModifier {
    CONTROL, NONE;

    public boolean isActive() {
        return this == NONE || Screen.m_96637_();
    }

    public String label() { return this == CONTROL ? "Ctrl" : ""; }

    /** The modifier held now (CONTROL when a Ctrl key is down, else NONE). */
    public static KeyModifier getActiveModifier() {
        return Screen.m_96637_() ? CONTROL : NONE;
    }
}
