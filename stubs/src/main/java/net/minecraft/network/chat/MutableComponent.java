// Stand-in for the host API; not the real library.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A literal or translatable text with styles and appended siblings. */
public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<ChatFormatting> styles = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable) { this.text = text; this.translatable = translatable; }

    public boolean isTranslatable() { return translatable; }
    public String getKeyOrText() { return text; }
    public List<ChatFormatting> getStyles() { return styles; }
    public List<Component> getSiblings() { return siblings; }

    /** The plain text: own text (translated when translatable) then every sibling's. */
    public String getString() {
        StringBuilder sb = new StringBuilder(translatable ? Language.getInstance().getOrDefault(text) : text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }
    public MutableComponent m_130940_(ChatFormatting f) { styles.add(f); return this; } // withStyle
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; } // append

    @Override public String toString() { return getString(); }
}
