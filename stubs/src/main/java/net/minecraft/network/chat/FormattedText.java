// Stand-in for the host API; not the real library.
package net.minecraft.network.chat;


public interface FormattedText {
}
