/*
 * Lets the player hold an input on an eligible living entity to focus it. A press that passes
 * canTarget and findTarget starts painting; onClientTick then rechecks the target every tick and,
 * after FOCUS_DELAY_TICKS, locks it and calls NetworkHandler.sendNpcFocus. Releasing the input
 * either falls back to a normal interaction or ends the focus. While the focus is locked, the two
 * reaction key mappings send throttled NetworkHandler.sendNpcInteraction messages and onRenderGui
 * draws a corner prompt. All state sits in static fields shared by the handlers, and reset clears
 * it on release, on any failed check, on logout and when handleState reports the focus invalid.
 */
package com.tacz.deadeye.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.deadeye.compat.EasyNpcDetector;
import com.tacz.deadeye.compat.NpcInteraction;
import com.tacz.deadeye.network.NetworkHandler;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_deadeye", value = Dist.CLIENT)
public final class DeadEyeHandler {
   private static final String CATEGORY = "key.categories.tacz_deadeye";
   /**
    * REACH_SQUARED must stay the square of REACH (6 * 6 = 36), because it is both the pick limit
    * in findTarget and the distance check in onClientTick.
    */
   private static final double REACH = 6.0;
   private static final double REACH_SQUARED = 36.0;
   /**
    * Minimum number of player ticks between two sent reactions; see sendInteraction for a worked
    * case.
    */
   private static final int COOLDOWN_TICKS = 4;
   /**
    * Number of ticks the input must be held, with the target still passing every check, before the
    * focus locks.
    */
   private static final int FOCUS_DELAY_TICKS = 5;
   /**
    * Mouse-button bindings of this key and ANTAGONIZE_KEY are matched in onMouseButton, and
    * keyboard bindings in onKey; both keys are registered by KeyMappingEvents.
    */
   public static final KeyMapping GREET_KEY = new KeyMapping(
      "key.tacz_deadeye.npc_greet", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, 82, CATEGORY
   );
   public static final KeyMapping ANTAGONIZE_KEY = new KeyMapping(
      "key.tacz_deadeye.npc_antagonize", KeyConflictContext.IN_GAME, KeyModifier.NONE, InputConstants.Type.KEYSYM, 70, CATEGORY
   );
   /**
    * Set from a press that found a target until reset; onClientTick does nothing while it is
    * false.
    */
   private static boolean painting;
   /**
    * Set once the focus delay has passed and the focus message was sent; together with a positive
    * targetId it makes hasTarget true.
    */
   private static boolean locked;
   /**
    * -1 means no target, and hasTarget also rejects 0.
    */
   private static int targetId = -1;
   /**
    * The player's f_19797_ value when painting began, used as the base for the focus delay.
    */
   private static int lockTick;
   /**
    * Point where the pick ray hit the target, reused so that a fallback interaction clicks the
    * same spot.
    */
   private static Vec3 hitPosition;
   /**
    * Latest flag received through handleState; it switches the first HUD row label to the defuse
    * text.
    */
   private static boolean defusing;
   /**
    * Starts far below any small tick count, so the first reaction passes the cooldown: at tick 0
    * the difference is 1073741824.
    */
   private static int lastInteractTick = -1073741824;

   private DeadEyeHandler() {
   }

   /**
    * Highest priority, so that cancelling the press or release takes effect before lower-priority
    * listeners see the event. A press that finds no target passes through uncancelled.
    */
   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onMouseButton(InputEvent.MouseButton.Pre event) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (event.getButton() == 1) {
         // Releasing before the focus locks in falls back to a normal interaction
         if (event.getAction() == 0 && painting) {
            // Once locked, the release only ends the focus and sends no interaction.
            if (!locked) {
               interactWithTarget(minecraft);
            }

            // The release is cancelled to match the cancelled press, so other handlers see neither
            // half of the click.
            reset();
            event.setCanceled(true);
            return;
         }

         // A press starts painting only if canTarget passes and findTarget returns a living
         // entity. Otherwise it stays uncancelled and can still match a reaction binding below.
         if (event.getAction() == 1 && canTarget(minecraft)) {
            EntityHitResult result = findTarget(minecraft);
            if (result != null && result.m_82443_() instanceof LivingEntity target) {
               painting = true;
               locked = false;
               targetId = target.m_19879_();
               // lockTick and targetId start the FOCUS_DELAY_TICKS countdown that onClientTick
               // checks.
               lockTick = minecraft.f_91074_.f_19797_;
               hitPosition = result.m_82450_();
               event.setCanceled(true);
               return;
            }
         }
      }

      // Reaction bindings on mouse buttons act only while locked, and the lock lasts only until
      // the focusing button is released.
      if (event.getAction() == 1 && hasTarget()) {
         if (GREET_KEY.m_90830_(event.getButton())) {
            sendInteraction(NpcInteraction.Reaction.GREET);
            event.setCanceled(true);
         } else if (ANTAGONIZE_KEY.m_90830_(event.getButton())) {
            sendInteraction(NpcInteraction.Reaction.ANTAGONIZE);
            event.setCanceled(true);
         }
      }
   }

   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onKey(InputEvent.Key event) {
      // Handles keyboard bindings of the reaction keys; unlike the mouse path, this event is not
      // cancelled here.
      if (event.getAction() == 1 && hasTarget()) {
         if (GREET_KEY.m_90832_(event.getKey(), event.getScanCode())) {
            sendInteraction(NpcInteraction.Reaction.GREET);
         } else if (ANTAGONIZE_KEY.m_90832_(event.getKey(), event.getScanCode())) {
            sendInteraction(NpcInteraction.Reaction.ANTAGONIZE);
         }
      }
   }

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // Runs at the end of each client tick, and only while painting; any failed check drops the
      // whole focus through reset.
      if (event.phase == TickEvent.Phase.END && painting) {
         Minecraft minecraft = Minecraft.m_91087_();
         LocalPlayer player = minecraft.f_91074_;
         // Repeats most of canTarget's conditions (m_5833_ is not rechecked), so a change in
         // f_91080_ or in either hand's stack during the hold cancels the focus.
         if (minecraft.f_91080_ != null
            || player == null
            || !player.m_6084_()
            || !player.m_21205_().m_41619_()
            || !player.m_21206_().m_41619_()) {
            reset();
         } else {
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(targetId);
            // The target must still resolve by id, stay eligible, lie within REACH_SQUARED
            // (equality passes) and pass m_142582_.
            if (entity instanceof LivingEntity target
               && EasyNpcDetector.isEligible(target)
               && !(player.m_146892_().m_82557_(target.m_20191_().m_82399_()) > REACH_SQUARED)
               && player.m_142582_(target)) {
               // Example: painting began at tick 100, so at tick 104 the difference of 4 is too
               // small, and at tick 105 it reaches FOCUS_DELAY_TICKS and the focus is sent. The
               // locked flag stops later ticks from sending it again.
               if (!locked && player.f_19797_ - lockTick >= FOCUS_DELAY_TICKS) {
                  locked = true;
                  defusing = false;
                  NetworkHandler.sendNpcFocus(targetId);
               }
            } else {
               reset();
            }
         }
      }
   }

   @SubscribeEvent
   public static void onRenderGui(RenderGuiEvent.Post event) {
      Minecraft minecraft = Minecraft.m_91087_();
      // The prompt shows only during a locked focus. A target id that no longer resolves to a
      // living entity draws nothing here but does not reset.
      if (!hasTarget() || minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) {
         return;
      }

      Entity entity = minecraft.f_91073_.m_6815_(targetId);
      if (entity instanceof LivingEntity living) {
         renderHud(event.getGuiGraphics(), minecraft.f_91062_, event.getWindow().m_85445_(), event.getWindow().m_85446_(), living);
      }
   }

   @SubscribeEvent
   public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
      reset();
   }

   /**
    * Ignored until the local focus is locked, so states that arrive during the delay or after a
    * reset are dropped. A false valid flag ends the focus, and a state for another entity id
    * leaves defusing unchanged.
    */
   public static void handleState(int entityId, int stage, boolean isDefusing, boolean valid) {
      if (!locked) {
         return;
      }

      if (!valid) {
         reset();
      } else if (entityId == targetId) {
         defusing = isDefusing;
      }
   }

   /**
    * Does nothing for a null or blank line or a missing player or f_108617_; otherwise the line
    * goes to m_246175_ unchanged.
    */
   public static void speakPlayerLine(String line) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ != null && minecraft.f_91074_.f_108617_ != null && line != null && !line.isBlank()) {
         minecraft.f_91074_.f_108617_.m_246175_(line);
      }
   }

   private static boolean canTarget(Minecraft minecraft) {
      LocalPlayer player = minecraft.f_91074_;
      return minecraft.f_91080_ == null && player != null && player.m_6084_() && !player.m_5833_() && player.m_21205_().m_41619_() && player.m_21206_().m_41619_();
   }

   /**
    * Candidates must pass EasyNpcDetector.isEligible and lie within REACH_SQUARED along the
    * segment from eyePos out to lookVec scaled by REACH. A hit that is not a LivingEntity, or that
    * fails m_142582_, becomes null.
    */
   private static EntityHitResult findTarget(Minecraft minecraft) {
      LocalPlayer player = minecraft.f_91074_;
      if (player == null || minecraft.f_91073_ == null) {
         return null;
      }

      Vec3 eyePos = player.m_20299_(1.0F);
      Vec3 lookVec = player.m_20252_(1.0F);
      EntityHitResult result = ProjectileUtil.m_37287_(
         player, eyePos, eyePos.m_82549_(lookVec.m_82490_(REACH)), player.m_20191_().m_82369_(lookVec.m_82490_(REACH)).m_82400_(1.0), EasyNpcDetector::isEligible, REACH_SQUARED
      );
      return result != null && result.m_82443_() instanceof LivingEntity && player.m_142582_(result.m_82443_()) ? result : null;
   }

   /**
    * Replays a normal interaction on the painted target after a short press. The target is
    * resolved and checked for eligibility again, and the click point falls back to m_82399_ of its
    * box when no hit point was stored. Each hand is tried in InteractionHand.values() order, first
    * with m_105230_ and then with m_105226_. The loop stops at the first result whose m_19077_ is
    * true, and calls m_6674_ for that hand if m_19080_ also holds.
    */
   private static void interactWithTarget(Minecraft minecraft) {
      LocalPlayer player = minecraft.f_91074_;
      if (player == null || minecraft.f_91073_ == null || minecraft.f_91072_ == null) {
         return;
      }

      Entity entity = minecraft.f_91073_.m_6815_(targetId);
      if (!(entity instanceof LivingEntity target) || !EasyNpcDetector.isEligible(target)) {
         return;
      }

      Vec3 location = hitPosition == null ? target.m_20191_().m_82399_() : hitPosition;
      EntityHitResult result = new EntityHitResult(target, location);

      for (InteractionHand hand : InteractionHand.values()) {
         InteractionResult clickResult = minecraft.f_91072_.m_105230_(player, target, result, hand);
         if (!clickResult.m_19077_()) {
            clickResult = minecraft.f_91072_.m_105226_(player, target, hand);
         }

         if (clickResult.m_19077_()) {
            if (clickResult.m_19080_()) {
               player.m_6674_(hand);
            }
            break;
         }
      }
   }

   /**
    * Throttled by player ticks: with lastInteractTick at 200, a request at tick 203 (difference 3)
    * is dropped, while one at tick 204 is sent and becomes the new base. Dropped requests are not
    * queued.
    */
   private static void sendInteraction(NpcInteraction.Reaction reaction) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (hasTarget() && minecraft.f_91074_ != null && minecraft.f_91074_.f_19797_ - lastInteractTick >= COOLDOWN_TICKS) {
         lastInteractTick = minecraft.f_91074_.f_19797_;
         NetworkHandler.sendNpcInteraction(targetId, reaction);
      }
   }

   private static boolean hasTarget() {
      // A locked focus counts only with a positive id, so the -1 set by reset never passes.
      return locked && targetId > 0;
   }

   /**
    * lockTick is left as it is, because painting must be set again, which rewrites lockTick,
    * before it is read.
    */
   private static void reset() {
      painting = false;
      locked = false;
      targetId = -1;
      hitPosition = null;
      defusing = false;
      // A new local player (another world, a respawn) counts ticks from 0 again.
      lastInteractTick = -1073741824;
   }

   /**
    * Lays out a two-row key prompt and the target name in the bottom-right corner, 4 px in from
    * the edges. The width is the larger of the widest label plus 45 and the name width plus 30: 40
    * px labels and a 70 px name give max(85, 100) = 100. The height is two 19 px rows plus 24, so
    * top = bottom - 62. The tinted background runs from 8 px left of and 7 px above that box to
    * the screen corner.
    */
   private static void renderHud(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, LivingEntity entity) {
      String actionLabel = defusing ? Component.m_237115_("hud.tacz_deadeye.defuse").getString() : Component.m_237115_("hud.tacz_deadeye.greet").getString();
      String antagonizeLabel = Component.m_237115_("hud.tacz_deadeye.antagonize").getString();
      String greetKey = GREET_KEY.m_90863_().getString();
      String antagonizeKey = ANTAGONIZE_KEY.m_90863_().getString();
      // Villagers that EasyNpcDetector.isEasyNpc rejects are shown under the generic stranger text
      // instead of their own name.
      String name = entity instanceof AbstractVillager && !EasyNpcDetector.isEasyNpc(entity) ? Component.m_237115_("hud.tacz_deadeye.stranger").getString() : entity.m_5446_().getString();
      int gap = 20;
      int rowHeight = 19;
      int right = screenWidth - 4;
      int bottom = screenHeight - 4;
      int labelWidth = Math.max(font.m_92895_(actionLabel), font.m_92895_(antagonizeLabel));
      int nameWidth = font.m_92895_(name);
      int left = right - Math.max(labelWidth + gap + 25, nameWidth + 30);
      int top = bottom - rowHeight * 2 - 24;
      graphics.m_280509_(left - 8, top - 7, screenWidth, screenHeight, 1979711488);
      renderHudRow(graphics, font, right, top, actionLabel, greetKey);
      renderHudRow(graphics, font, right, top + rowHeight, antagonizeLabel, antagonizeKey);
      int separatorY = top + rowHeight * 2 + 2;
      graphics.m_280509_(left, separatorY, right, separatorY + 1, -2568003);
      String upperName = name.toUpperCase(Locale.ROOT);
      graphics.m_280056_(font, upperName, right - font.m_92895_(upperName), separatorY + 7, -725795, true);
   }

   /**
    * Places a key box 16 px tall at y, at least 20 px wide or the key text width plus 8, against
    * the right edge. The upper-cased key text is centred in the box, and the upper-cased label is
    * right-aligned 8 px to its left.
    */
   private static void renderHudRow(GuiGraphics graphics, Font font, int right, int y, String label, String key) {
      int boxLeft = right - Math.max(20, font.m_92895_(key) + 8);
      graphics.m_280056_(font, label.toUpperCase(Locale.ROOT), boxLeft - 8 - font.m_92895_(label.toUpperCase(Locale.ROOT)), y + 5, -725795, true);
      graphics.m_280509_(boxLeft, y, right, y + 16, -921882);
      graphics.m_280137_(font, key.toUpperCase(Locale.ROOT), (boxLeft + right) / 2, y + 4, -15264493);
   }
}
