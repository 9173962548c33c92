// Stand-in for the host API (compile surface); not the real library.
package com.mojang.blaze3d.platform;

/** GLFW key, mouse and action codes. */
public class InputConstants {
    public static final int KEY_TAB = 258;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int MOD_CONTROL = 2;
    public static final int PRESS = 1;
    public static final int RELEASE = 0;

    public enum Type {
        KEYSYM, MOUSE;
    }
}
