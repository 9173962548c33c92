// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message,FormattedText {
    public static MutableComponent m_237113_(String p0) { return null; } // literal
    public static MutableComponent m_237115_(String p0) { return null; } // translatable
}
