// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.util;


public interface FormattedCharSequence {
}
