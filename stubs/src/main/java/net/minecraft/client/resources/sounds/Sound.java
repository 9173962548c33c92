// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    public ResourceLocation m_119790_() { return null; } // getPath
}
