// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.network.chat;


public interface FormattedText {
}
