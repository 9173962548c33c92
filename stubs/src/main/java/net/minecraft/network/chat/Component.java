// Stand-in for the host API; not the real library.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** Chat text. A translatable component reads as its translation (net.minecraft.locale.Language). */
public interface Component extends Message, FormattedText {
    public static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); } // literal
    public static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); } // translatable
}
