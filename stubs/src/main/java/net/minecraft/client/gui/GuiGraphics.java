// Stand-in for the host API; not the real library.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * Paints GUI fills and text onto an ARGB image in GUI coordinates, through the pose stack's 2D
 * transform. Also keeps the text it drew, in order, for the host to read.
 */
public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        // Shapes as given: a thin rotated fill (the marker's ×) keeps every pixel whose centre it covers.
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    public BufferedImage getImage() { return image; }
    public List<String> getDrawnText() { return drawnText; }

    public PoseStack m_280168_() { return pose; } // pose

    public void m_286007_(Runnable drawing) { drawing.run(); } // drawManaged

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    /** A one-pixel frame just inside the rectangle. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { // drawString(String)
        drawnText.add(text);
        if (shadow) {
            drawText(font, text, x + 1, y + 1, shadowOf(textColor(color)));
        }
        drawText(font, text, x, y, textColor(color));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString(Component)
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { // drawString(FormattedCharSequence)
        return m_280056_(font, text instanceof Font.Line line ? line.text() : String.valueOf(text), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) { // drawCenteredString(String)
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { // drawCenteredString(Component)
        m_280137_(font, text.getString(), centerX, y, color);
    }

    private void drawText(Font font, String text, int x, int y, int color) {
        for (int i = 0; i < text.length(); i++) {
            int[] rows = font.glyph(text.charAt(i));
            int left = x + i * font.advance();
            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((rows[row] & (16 >> col)) != 0) {
                        fillRect(left + col, y + row, 1, 1, color);
                    }
                }
            }
        }
    }

    private void fillRect(int x, int y, int width, int height, int argb) {
        if (width == 0 || height == 0 || (argb >>> 24) == 0) {
            return;
        }
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle(x, y, width, height));
    }

    /** Text colours without alpha bits are drawn opaque, as the game does. */
    private static int textColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    private static int shadowOf(int color) {
        return (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
    }
}
