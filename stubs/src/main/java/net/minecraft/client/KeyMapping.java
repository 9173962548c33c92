// Stand-in for the host API; not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/**
 * A named binding of one key or mouse button, with Forge's key modifier and conflict context. All
 * mappings are kept in a static registry by name; the input handler drives them through `m_90837_`
 * (set held) and `m_90835_` (click). `isDown` counts only while the modifier and context are active.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext context;
    private final KeyModifier modifier;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.modifier = modifier;
        this.key = type.getOrCreate(code);
        ALL.put(name, this);
    }

    /** Host control: every mapping made so far, in creation order. */
    public static List<KeyMapping> all() { return new ArrayList<>(ALL.values()); }

    /** Marks every mapping of this key held or released. */
    public static void m_90837_(InputConstants.Key key, boolean held) { // set
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.down = held;
            }
        }
    }

    /** Counts a press on the mappings of this key whose context is active, preferring those whose modifier is held. */
    public static void m_90835_(InputConstants.Key key) { // click
        KeyModifier active = KeyModifier.getActiveModifier();
        boolean modified = ALL.values().stream().anyMatch(m -> m.key.equals(key) && m.modifier == active && m.context.isActive());
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key) && mapping.context.isActive() && mapping.modifier == (modified ? active : KeyModifier.NONE)) {
                mapping.clickCount++;
            }
        }
    }

    /** Releases every mapping and forgets queued clicks. */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.down = false;
            mapping.clickCount = 0;
        }
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public KeyModifier getKeyModifier() { return modifier; }
    public IKeyConflictContext getKeyConflictContext() { return context; }

    public boolean m_90857_() { return down && context.isActive() && modifier.isActive(); } // isDown

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keysym, int scanCode) { // matches
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public boolean m_90830_(int button) { // matchesMouse
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public Component m_90863_() { // getTranslatedKeyMessage
        String keyName = key.getType() == InputConstants.Type.MOUSE ? mouseName(key.getValue()) : keyName(key.getValue());
        return Component.m_237113_(modifier == KeyModifier.NONE ? keyName : modifier.label() + " + " + keyName);
    }

    private static String mouseName(int button) {
        return switch (button) {
            case 0 -> "Left Button";
            case 1 -> "Right Button";
            case 2 -> "Middle Button";
            default -> "Button " + (button + 1);
        };
    }

    private static String keyName(int code) {
        if (code >= 32 && code <= 96) return String.valueOf((char) code);
        if (code >= 290 && code <= 314) return "F" + (code - 289);
        return switch (code) {
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 259 -> "Backspace";
            case 280 -> "Caps Lock";
            case 340, 344 -> "Shift";
            case 341, 345 -> "Ctrl";
            case 342, 346 -> "Alt";
            default -> "Key " + code;
        };
    }

    @Override public String toString() { return name + "(" + key + ")"; }
}
