// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int m_92895_(String p0) { return 0; } // width
    public List<FormattedCharSequence> m_92923_(FormattedText p0, int p1) { return null; } // split
}
