// Stand-in for the host API; not the real library.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    /** Always. */
    UNIVERSAL,
    /** Only while no screen is open. */
    IN_GAME,
    /** Only while a screen is open. */
    GUI;

    public boolean isActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean screenOpen = minecraft != null && minecraft.f_91080_ != null;
        return switch (this) {
            case UNIVERSAL -> true;
            case IN_GAME -> !screenOpen;
            case GUI -> screenOpen;
        };
    }
}
