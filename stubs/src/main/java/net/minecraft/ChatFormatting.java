// Stand-in for the host API; not the real library.
package net.minecraft;


public enum ChatFormatting {
    BOLD, DARK_GRAY, GOLD, WHITE, YELLOW;
}
