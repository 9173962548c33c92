// Stand-in for the host API; not the real library.
package com.mojang.blaze3d.platform;

import java.util.Objects;

/** GLFW key, mouse and action codes, and the key identity the key mappings bind to. */
public class InputConstants {
    public static final int KEY_TAB = 258;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int MOD_CONTROL = 2;
    public static final int PRESS = 1;
    public static final int RELEASE = 0;

    public enum Type {
        KEYSYM, MOUSE;

        /** The key of this type with the given GLFW code. */
        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    /** One physical key or mouse button. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) { this.type = type; this.value = value; }
        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return (type == Type.MOUSE ? "key.mouse." : "key.keyboard.") + value; }

        @Override public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }
        @Override public int hashCode() { return Objects.hash(type, value); }
        @Override public String toString() { return getName(); }
    }
}
