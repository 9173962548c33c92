// Stand-in for the host API; not the real library.
package net.minecraft.util;


public interface FormattedCharSequence {
}
