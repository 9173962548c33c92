/*
 * Draws an info panel from the values DeadEyeController exposes: the active and highest unlocked
 * tiers, hit progress, meter, core and drain, plus one entry per DeadEyeTier with its TIER_INFO
 * text. Clicking a selectable entry asks for a tier change through NetworkHandler.sendSelectTier.
 * The screen keeps no tier state, so the highlight moves only when the controller's values change.
 * Rendering and click handling compute the same panel geometry separately, so any layout change
 * must be made in both.
 */
package com.tacz.deadeye.client;

import com.tacz.deadeye.compat.DeadEyeTier;
import com.tacz.deadeye.network.NetworkHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class DeadEyeScreen extends Screen {
   private static final int HIGHLIGHT_COLOR = -1596614;
   private static final int BORDER_COLOR = -9747688;
   private static final int BACKGROUND_COLOR = -434826992;
   /**
    * Both loops index rows by tier ordinal, so there must be one row per DeadEyeTier value, in the
    * same order. Column 0 is the title, and each later column becomes a wrapped paragraph.
    */
   private static final String[][] TIER_INFO = new String[][]{
      {"Scout Mode", "Amber filter, 150% gamma, looping ambience, and enemy silhouettes.", "Only enemies inside the actual camera FOV with direct line of sight are highlighted. No aim or firing assistance."},
      {"Gunslinger Mode", "All Scout abilities. Sweep the crosshair across a highlighted target to paint one red X instantly.", "Use the weapon trigger to execute the server-validated painted queue."},
      {"Sharpshooter Mode", "All Scout abilities. Sweep painting is disabled.", "Use the configurable Mark Target key for precise red X marks, then fire the flurry."},
      {"Legend Mode", "All Sharpshooter abilities. Press the Legend Mark key for three automatic marks.", "Single mode marks the nearest target three times; multiple mode marks the three nearest targets once."}
   };

   public DeadEyeScreen() {
      super(Component.m_237113_("Dead Eye"));
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(graphics);
      int hits = DeadEyeController.getHits();
      float meter = DeadEyeController.getMeter();
      float core = DeadEyeController.getCore();
      int drainLevel = DeadEyeController.getDrainLevel();
      int tier2RequiredHits = DeadEyeController.getTier2RequiredHits();
      int tier3RequiredHits = DeadEyeController.getTier3RequiredHits();
      int tier4RequiredHits = DeadEyeController.getTier4RequiredHits();
      DeadEyeTier tier = DeadEyeController.getTier();
      DeadEyeTier unlockedTier = DeadEyeController.getUnlockedTier();
      // The panel is at most 700 px wide with 14 px side margins and is nominally 370 px tall. On
      // a 427x240 window the width is min(399, 700) = 399, left is 14, top is max(6, -65) = 6 and
      // bottom is min(222, 376) = 222, so the panel is clipped to fit.
      int panelWidth = Math.min(this.f_96543_ - 28, 700);
      int left = (this.f_96543_ - panelWidth) / 2;
      int top = Math.max(6, (this.f_96544_ - 370) / 2);
      int right = left + panelWidth;
      int bottom = Math.min(this.f_96544_ - 18, top + 370);
      graphics.m_280509_(left, top, right, bottom, BACKGROUND_COLOR);
      graphics.m_280509_(left, top, right, top + 2, HIGHLIGHT_COLOR);
      graphics.m_280509_(left, bottom - 2, right, bottom, BORDER_COLOR);
      graphics.m_280653_(this.f_96547_, Component.m_237113_("DEAD EYE").m_130940_(ChatFormatting.BOLD), this.f_96543_ / 2, top + 11, HIGHLIGHT_COLOR);
      // At TIER_4 only the hit count shows. Otherwise, for example, 12 hits with a next threshold
      // of 30 while Tier 2 is unlocked reads 12 / 30 hits to Tier 3.
      String nextTierText = unlockedTier == DeadEyeTier.TIER_4
         ? hits + " hits"
         : hits + " / " + unlockedTier.getNextTierHits(tier2RequiredHits, tier3RequiredHits, tier4RequiredHits) + " hits to Tier " + (unlockedTier.getNumber() + 1);
      graphics.m_280653_(
         this.f_96547_,
         Component.m_237113_(
            "Using Tier "
               + tier.getNumber()
               + " — "
               + tier.getTitle()
               + "   •   Highest Tier "
               + unlockedTier.getNumber()
               + "   •   "
               + nextTierText
               + "   •   "
               + Math.round(meter)
               + "% meter   •   "
               + Math.round(core)
               + "% core   •   Drain "
               + drainLevel
         ),
         this.f_96543_ / 2,
         top + 28,
         -1452364
      );
      int barLeft = left + 12;
      int barRight = right - 12;
      int barTop = top + 42;
      graphics.m_280509_(barLeft, barTop, barRight, barTop + 3, -13950696);
      // The fill is the track width times unlockedTier.progress: a progress of 0.5 on a 375 px
      // track gives 187.5 before Mth.m_14143_ turns it into an int.
      graphics.m_280509_(barLeft, barTop, barLeft + Mth.m_14143_((barRight - barLeft) * unlockedTier.progress(hits, tier2RequiredHits, tier3RequiredHits, tier4RequiredHits)), barTop + 3, HIGHLIGHT_COLOR);
      int tierListTop = top + 51;
      int tierGap = 6;
      int tierHeight = 64;

      for (int index = 0; index < DeadEyeTier.values().length; index++) {
         DeadEyeTier entryTier = DeadEyeTier.values()[index];
         // The colour and the SELECT hint follow hits against getUnlockHits, whereas click
         // handling allows the first getUnlockedTier().getNumber() entries.
         boolean unlocked = hits >= entryTier.getUnlockHits(tier2RequiredHits, tier3RequiredHits, tier4RequiredHits);
         boolean active = entryTier == tier;
         // Entries step by 70 px (64 tall plus a 6 px gap), so index 2 starts 140 px below
         // tierListTop.
         int entryTop = tierListTop + index * (tierHeight + tierGap);
         int borderColor = active ? HIGHLIGHT_COLOR : (unlocked ? -8037081 : -13028563);
         int fillColor = active ? -784652011 : (unlocked ? -987554538 : -1206380520);
         graphics.m_280509_(left + 10, entryTop, right - 10, entryTop + tierHeight, borderColor);
         graphics.m_280509_(left + 12, entryTop + 2, right - 12, entryTop + tierHeight - 2, fillColor);
         graphics.m_280614_(
            this.f_96547_,
            Component.m_237113_("Tier " + entryTier.getNumber() + " — " + TIER_INFO[index][0])
               .m_130940_(active ? ChatFormatting.GOLD : (unlocked ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY)),
            left + 19,
            entryTop + 8,
            active ? HIGHLIGHT_COLOR : (unlocked ? -2772362 : -8949398),
            false
         );
         if (active) {
            graphics.m_280614_(this.f_96547_, Component.m_237113_("ACTIVE").m_130940_(ChatFormatting.BOLD), right - 55, entryTop + 8, HIGHLIGHT_COLOR, false);
         } else if (unlocked && mouseX >= left + 10 && mouseX < right - 10 && mouseY >= entryTop && mouseY < entryTop + tierHeight) {
            graphics.m_280614_(this.f_96547_, Component.m_237113_("SELECT"), right - 55, entryTop + 8, -11654, false);
         }

         // Body text starts 24 px into the 64 px entry and moves down 10 px per wrapped line, so
         // four lines reach the entry's lower edge. m_92923_ wraps the text to panelWidth minus
         // 48.
         int lineY = entryTop + 24;

         for (int lineIndex = 1; lineIndex < TIER_INFO[index].length; lineIndex++) {
            for (FormattedCharSequence sequence : this.f_96547_.m_92923_(Component.m_237113_(TIER_INFO[index][lineIndex]), panelWidth - 48)) {
               graphics.m_280649_(this.f_96547_, sequence, left + 19, lineY, unlocked ? -1910843 : -8949398, false);
               lineY += 10;
            }
         }
      }

      super.m_88315_(graphics, mouseX, mouseY, partialTick);
   }

   @Override
   public boolean m_6375_(double mouseX, double mouseY, int button) {
      if (button == 0) {
         int panelWidth = Math.min(this.f_96543_ - 28, 700);
         int left = (this.f_96543_ - panelWidth) / 2;
         int top = Math.max(6, (this.f_96544_ - 370) / 2);
         int right = left + panelWidth;
         int tierListTop = top + 51;
         int tierGap = 6;
         int tierHeight = 64;
         // Tier numbers start at 1, so entries 0 to number - 1 are selectable, and entry index i
         // stands for tier i + 1.
         int number = DeadEyeController.getUnlockedTier().getNumber();

         // Only unlocked tiers can be selected
         for (int index = 0; index < number; index++) {
            int entryTop = tierListTop + index * (tierHeight + tierGap);
            if (mouseX >= left + 10 && mouseX < right - 10 && mouseY >= entryTop && mouseY < entryTop + tierHeight) {
               int selected = index + 1;
               // Clicking the tier that is already active consumes the click without sending
               // anything.
               if (selected != DeadEyeController.getTier().getNumber()) {
                  NetworkHandler.sendSelectTier(selected);
               }

               return true;
            }
         }
      }

      return super.m_6375_(mouseX, mouseY, button);
   }

   @Override
   public boolean m_7043_() {
      return false;
   }
}
