// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    public KeyMapping(String p0, IKeyConflictContext p1, KeyModifier p2, InputConstants.Type p3, int p4, String p5) { }
    public boolean m_90830_(int p0) { return false; } // matchesMouse
    public boolean m_90832_(int p0, int p1) { return false; } // matches
    public boolean m_90857_() { return false; } // isDown
    public boolean m_90859_() { return false; } // consumeClick
    public Component m_90863_() { return null; } // getTranslatedKeyMessage
    public KeyMapping() { }
}
