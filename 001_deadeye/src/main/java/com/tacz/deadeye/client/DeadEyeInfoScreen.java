/*
 * Draws a read-only panel describing the three Dead Eye tiers. Each frame it reads hits, meter,
 * core and drain level from DeadEyeClient and derives the current tier from hits with
 * DeadEyeTier.fromHits. Each card is highlighted when selected and dimmed when its unlock
 * threshold is unmet. A bottom bar shows progress toward the next tier.
 */
package com.tacz.deadeye.client;

import com.tacz.deadeye.common.DeadEyeTier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class DeadEyeInfoScreen extends Screen {
    private static final int AMBER = 0xFFE7A33A;
    private static final int AMBER_DARK = 0xFF6B4318;
    private static final int PANEL = 0xE6151110;
    /**
     * Indexed by tier ordinal. Row i holds the card title at [0], followed by description
     * paragraphs that are each wrapped separately; the render loop reads rows 0 to 2.
     */
    private static final String[][] DESCRIPTIONS = {
            {"Scout Mode", "Amber filter, 150% gamma, looping ambience, and enemy silhouettes.",
                    "Only enemies inside the actual camera FOV with direct line of sight are highlighted. No aim or firing assistance."},
            {"Gunslinger Mode", "All Scout abilities. Sweep the crosshair across a highlighted target to paint one red X instantly.",
                    "Use the weapon trigger to execute the server-validated painted queue."},
            {"Legend Mode", "All Scout abilities. Sweep painting is disabled.",
                    "Middle-click precise red X marks, then use the weapon trigger to fire the flurry."}
    };

    public DeadEyeInfoScreen() {
        super(Component.m_237113_("Dead Eye"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int hits = DeadEyeClient.getHits();
        float meter = DeadEyeClient.getMeter();
        float core = DeadEyeClient.getCore();
        int drainLevel = DeadEyeClient.getDrainLevel();
        DeadEyeTier current = DeadEyeTier.fromHits(hits);

        // The panel is the window width minus 14 pixels on each side, capped at 700; for example,
        // a 500-wide window gives a width of 472 starting at x 14.
        int panelWidth = Math.min(f_96543_ - 28, 700);
        int left = (f_96543_ - panelWidth) / 2;
        // Centres a 322-pixel panel vertically but keeps at least 18 pixels above it, and clamps
        // the bottom so short windows shrink it from below; for example, height 300 gives top 18
        // and bottom 282.
        int top = Math.max(18, (f_96544_ - 322) / 2);
        int right = left + panelWidth;
        int bottom = Math.min(f_96544_ - 18, top + 322);

        graphics.m_280509_(left, top, right, bottom, PANEL);
        graphics.m_280509_(left, top, right, top + 2, AMBER);
        graphics.m_280509_(left, bottom - 2, right, bottom, AMBER_DARK);
        graphics.m_280653_(f_96547_, Component.m_237113_("DEAD EYE").m_130940_(ChatFormatting.BOLD), f_96543_ / 2, top + 11, AMBER);
        graphics.m_280653_(f_96547_,
                Component.m_237113_("Tier " + current.getNumber() + " — " + current.getTitle()
                        + "   •   " + hits + " hits   •   " + Math.round(meter) + "% meter   •   "
                        + Math.round(core) + "% core   •   Drain " + drainLevel),
                f_96543_ / 2, top + 28, 0xFFE9D6B4);

        int cardTop = top + 47;
        int cardGap = 6;
        int cardHeight = 75;
        // Cards sit 81 pixels apart (75 high plus a 6 gap), so at full height the third card ends
        // at top+284, just above the progress text at bottom-36.
        for (int i = 0; i < 3; i++) {
            DeadEyeTier tier = DeadEyeTier.values()[i];
            // A tier is unlocked once hits reach its threshold; only the tier returned by fromHits
            // is drawn as selected.
            boolean unlocked = hits >= tier.getUnlockHits();
            boolean selected = tier == current;
            int y = cardTop + i * (cardHeight + cardGap);
            // Colour precedence is selected, then unlocked, then locked, and the same order is
            // used for border, fill and title.
            int border = selected ? AMBER : unlocked ? 0xFF855D27 : 0xFF39332D;
            int background = selected ? 0xD13B2915 : unlocked ? 0xC5231D16 : 0xB8181818;
            // The border is a full rectangle, with the fill drawn 2 pixels inset over it.
            graphics.m_280509_(left + 10, y, right - 10, y + cardHeight, border);
            graphics.m_280509_(left + 12, y + 2, right - 12, y + cardHeight - 2, background);
            graphics.m_280614_(f_96547_, Component.m_237113_("Tier " + tier.getNumber() + " — " + DESCRIPTIONS[i][0]).m_130940_(selected ? ChatFormatting.GOLD : unlocked ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY),
                    left + 19, y + 8, selected ? AMBER : unlocked ? 0xFFD5B276 : 0xFF77716A, false);
            int textY = y + 24;
            // Starts at 1 to skip the title. Each paragraph is wrapped to the panel width minus
            // 48, and every wrapped line moves down 10 pixels.
            for (int lineIndex = 1; lineIndex < DESCRIPTIONS[i].length; lineIndex++) {
                List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(DESCRIPTIONS[i][lineIndex]), panelWidth - 48);
                for (FormattedCharSequence line : lines) {
                    graphics.m_280649_(f_96547_, line, left + 19, textY, unlocked ? 0xFFE2D7C5 : 0xFF77716A, false);
                    textY += 10;
                }
            }
        }

        int progressY = bottom - 25;
        int barLeft = left + 45;
        int barRight = right - 45;
        graphics.m_280509_(barLeft, progressY, barRight, progressY + 6, 0xFF2B2118);
        float progress = current.progress(hits);
        // Scales the tier's progress fraction to the bar's inner width (the bar minus two 1-pixel
        // edges) in whole pixels; for example, 0.5 over an inner width of 400 fills 200.
        int fill = Mth.m_14143_((barRight - barLeft - 2) * progress);
        graphics.m_280509_(barLeft + 1, progressY + 1, barLeft + 1 + fill, progressY + 5, AMBER);
        // TIER_3 has no next threshold to count toward, so fixed text replaces the
        // hits-toward-next-tier line.
        String progressText = current == DeadEyeTier.TIER_3
                ? "Legend unlocked — maximum tier"
                : hits + " / " + current.getNextTierHits() + " hits toward Tier " + (current.getNumber() + 1);
        graphics.m_280653_(f_96547_, Component.m_237113_(progressText), f_96543_ / 2, progressY - 11, 0xFFE9D6B4);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Keeps the game running while this screen is open.
        return false;
    }
}
