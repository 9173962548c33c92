/*
 * Runs the server side of the Eagle Eye ability for each player, using the state held in the
 * player's DeadEyeData. handleToggle decides whether a client request may switch the ability on or
 * off. onPlayerTick counts down the remaining time or the cooldown on every tick, and sendState
 * pushes the current values to the client. The ability works only while canUseEagleEye passes, so
 * holding a weapon that DeadEyeVolleyManager supports in either hand blocks it and switches it
 * off. Logout resets the active, remaining and cooldown values.
 */
package com.tacz.deadeye.common;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeDataProvider;
import com.tacz.deadeye.network.DeadEyeNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

public final class EagleEyeManager {
    private EagleEyeManager() {
    }

    public static void handleToggle(ServerPlayer player, boolean requestedActive) {
        DeadEyeDataProvider.ifPresent(player, data -> {
            // A request to turn off is always answered with state. Only an active ability is
            // deactivated, and turning it off by hand still starts the cooldown.
            if (!requestedActive) {
                if (data.isEagleEyeActive()) {
                    deactivate(data, true);
                }
                sendState(player, data, false);
                return;
            }
            // rejectedPulse is false when the ability cannot be used at all, and true only when
            // the cooldown is still running.
            if (!canUseEagleEye(player)) {
                sendState(player, data, false);
                return;
            }
            if (data.getEagleEyeCooldownTicks() > 0) {
                sendState(player, data, true);
                return;
            }
            // 死神之眼与鹰眼互斥：激活鹰眼前先关闭死神之眼并取消已排队的齐射。
            data.setActive(false);
            DeadEyeVolleyManager.cancel(player, "eagle_eye_activated");
            data.setEagleEyeActive(true);
            // Fills the timer from the max duration; tick does not count it down while
            // isEagleEyeInfinite is true.
            data.setEagleEyeRemainingTicks(data.getEagleEyeMaxDurationTicks());
            sendState(player, data, false);
            // sendSync is sent as well, because Dead Eye's active flag was changed above.
            DeadEyeNetwork.sendSync(player, data);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the server's end-of-tick phase passes, so each player is ticked once per tick.
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        DeadEyeDataProvider.ifPresent(player, data -> tick(player, data));
    }

    private static void tick(ServerPlayer player, DeadEyeData data) {
        boolean changed = false;
        // Remaining time and cooldown are counted in separate branches, and the cooldown runs down
        // only while the ability is off. E.g. with 1 tick remaining, the count becomes 0, the
        // ability turns off and the cooldown restarts at EAGLE_EYE_COOLDOWN_TICKS.
        if (data.isEagleEyeActive()) {
            if (!canUseEagleEye(player)) {
                deactivate(data, true);
                changed = true;
            } else if (!data.isEagleEyeInfinite()) {
                data.setEagleEyeRemainingTicks(data.getEagleEyeRemainingTicks() - 1);
                changed = true;
                if (data.getEagleEyeRemainingTicks() <= 0) {
                    deactivate(data, true);
                }
            }
        } else if (data.getEagleEyeCooldownTicks() > 0) {
            data.setEagleEyeCooldownTicks(data.getEagleEyeCooldownTicks() - 1);
            changed = true;
        }
        // While values are changing, state is sent only when f_19797_ is a multiple of 5, limiting
        // packets to one every five ticks, and once more when the cooldown has run out.
        if (changed && (player.f_19797_ % DeadEyeConstants.SYNC_INTERVAL_TICKS == 0 || !data.isEagleEyeActive() && data.getEagleEyeCooldownTicks() == 0)) {
            sendState(player, data, false);
        }
    }

    /**
     * With startCooldown false, any existing cooldown value is left as it was.
     */
    private static void deactivate(DeadEyeData data, boolean startCooldown) {
        data.setEagleEyeActive(false);
        data.setEagleEyeRemainingTicks(0);
        if (startCooldown) {
            data.setEagleEyeCooldownTicks(DeadEyeConstants.EAGLE_EYE_COOLDOWN_TICKS);
        }
    }

    /**
     * Does nothing, and sends no state, when the ability is already off.
     */
    public static void forceDeactivate(ServerPlayer player, DeadEyeData data, boolean cooldown) {
        if (data.isEagleEyeActive()) {
            deactivate(data, cooldown);
            sendState(player, data, false);
        }
    }

    public static boolean canUseEagleEye(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_()
                && !DeadEyeVolleyManager.isSupportedWeapon(player.m_21120_(InteractionHand.MAIN_HAND))
                && !DeadEyeVolleyManager.isSupportedWeapon(player.m_21120_(InteractionHand.OFF_HAND));
    }

    public static void sync(ServerPlayer player) {
        DeadEyeDataProvider.ifPresent(player, data -> sendState(player, data, false));
    }

    public static void sendState(ServerPlayer player, DeadEyeData data, boolean rejectedPulse) {
        DeadEyeNetwork.sendEagleState(player, data.isEagleEyeActive(), data.getEagleEyeRemainingTicks(),
                data.getEagleEyeCooldownTicks(), data.getEagleEyeMaxDurationTicks(), data.isEagleEyeInfinite(), rejectedPulse);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // All three values are zeroed, so a cooldown running at logout is reset. No state is sent
        // here.
        if (event.getEntity() instanceof ServerPlayer player) {
            DeadEyeDataProvider.ifPresent(player, data -> {
                data.setEagleEyeActive(false);
                data.setEagleEyeRemainingTicks(0);
                data.setEagleEyeCooldownTicks(0);
            });
        }
    }
}
