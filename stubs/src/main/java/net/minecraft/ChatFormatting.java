// Stand-in for the host API (compile surface); not the real library.
package net.minecraft;


public enum ChatFormatting {
    BOLD, DARK_GRAY, GOLD, WHITE, YELLOW;
}
