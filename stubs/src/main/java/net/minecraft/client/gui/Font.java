// Stand-in for the host API; not the real library.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * A blocky 5x7 bitmap font of its own: ASCII 32..96 and `{|}~`, lower case drawn as upper case,
 * dashes as '-', a bullet, anything else as '?'. Each glyph advances 6 pixels; lines are 9 high.
 */
public class Font {
    public static final int LINE_HEIGHT = 9;
    private static final int ADVANCE = 6;
    private static final String ROWS = "0123456789ABCDEFGHIJKLMNOPQRSTUV";
    // Seven rows per glyph, each row a base-32 digit whose 5 bits are the pixels, left pixel first.
    private static final String[] GLYPHS = (
            "0000000 8888008 KK00000 AVAAVA0 EKE55E0 PQ48MJ0 8K8LID0 8800000 " +
            "4888884 8444448 0LEL000 044V440 000008G 000V000 0000088 1248G00 " +
            "EHJLPHE 4C4444E EH168GV EH161HE 26AIV22 VGU11HE EGGUHHE V124888 " +
            "EHHEHHE EHHF11E 0880088 088008G 248G842 00V0V00 8421248 EH24404 " +
            "EHNLNGE EHHVHHH UHUHHHU EHGGGHE UHHHHHU VGUGGGV VGUGGGG EGNHHHE " +
            "HHVHHHH E44444E 1111HHE HISIHHH GGGGGGV HRLHHHH HPLJHHH EHHHHHE " +
            "UHUGGGG EHHHLID UHUIHHH FGE111U V444444 HHHHHHE HHHHAA4 HHHLLRH " +
            "HA44AHH HA44444 V1248GV E88888E G842100 E22222E 4AH0000 000000V " +
            "8400000 688G886 4444444 C22122C 00AK000 000EEE0").split(" ");

    /** A line of text as the font split it. */
    public record Line(String text) implements FormattedCharSequence { }

    public int m_92895_(String text) { return text.length() * ADVANCE; } // width

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) { // split
        String all = text instanceof Component component ? component.getString() : String.valueOf(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && m_92895_(candidate) > maxWidth) {
                    lines.add(new Line(line.toString()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** The glyph rows of a character: 7 ints whose low 5 bits are pixels (bit 4 = leftmost). */
    int[] glyph(char c) {
        char shown = Character.toUpperCase(c);
        int index;
        if (shown >= 32 && shown <= 96) index = shown - 32;
        else if (shown >= '{' && shown <= '~') index = 65 + shown - '{';
        else if (shown == '\u2014' || shown == '\u2013') index = '-' - 32;
        else if (shown == '\u2022' || shown == '\u00B7') index = 69;
        else index = '?' - 32;
        int[] rows = new int[7];
        for (int row = 0; row < 7; row++) {
            rows[row] = ROWS.indexOf(GLYPHS[index].charAt(row));
        }
        return rows;
    }

    int advance() { return ADVANCE; }
}
