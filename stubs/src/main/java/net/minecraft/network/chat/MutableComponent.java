// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    public String getString() { return null; }
    public MutableComponent m_130940_(ChatFormatting p0) { return null; } // withStyle
    public MutableComponent m_7220_(Component p0) { return null; } // append
}
