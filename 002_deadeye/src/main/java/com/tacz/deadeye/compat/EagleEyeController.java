/*
 * Runs Eagle Eye on the server. handleToggle answers client requests, a per-tick handler counts
 * down either the active duration or the cooldown, and changes are reported to the client through
 * sendState. Eagle Eye can only be used with no supported weapon in either hand, unless the player
 * is in a combat vehicle. It also excludes Dead Eye: switching Eagle Eye on turns Dead Eye off and
 * cancels volleys, while DeadEyeUtil ends Eagle Eye through forceDeactivate. Ending it normally
 * starts the configured cooldown, a whitelist refusal ends it without one, and logging out clears
 * all three counters.
 */
package com.tacz.deadeye.compat;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import com.tacz.deadeye.capability.DeadEyeData;
import com.tacz.deadeye.capability.DeadEyeProvider;
import com.tacz.deadeye.network.NetworkHandler;

@Mod.EventBusSubscriber(modid = "tacz_deadeye")
public final class EagleEyeController {
    private EagleEyeController() {
    }

    public static void handleToggle(ServerPlayer player, boolean requested) {
        DeadEyeProvider.ifPresent(player, data -> {
            // An off request ends an active mode with its cooldown and sends only the state
            // packet, not a full data sync.
            if (!requested) {
                if (data.isEagleEyeActive()) {
                    endEagleEye(data, true);
                }
                sendState(player, data, false);
                return;
            }
            // A whitelist refusal ends the mode without a cooldown and sends a full data sync as
            // well as the state packet.
            if (!WhitelistData.get(player.m_20194_()).isAllowed(player)) {
                if (data.isEagleEyeActive()) {
                    endEagleEye(data, false);
                }
                player.m_5661_(Component.m_237113_("Eagle Eye: not whitelisted"), true);
                sendState(player, data, false);
                NetworkHandler.sendSync(player, data);
                return;
            }
            // Unusable conditions and a running cooldown both leave the data untouched. Only the
            // cooldown case sends the denied flag as true.
            if (!canUseEagleEye(player)) {
                sendState(player, data, false);
                return;
            }
            if (data.getEagleEyeCooldownTicks() > 0) {
                sendState(player, data, true);
                return;
            }
            // Dead Eye is switched off and every volley cancelled before the duration is set to
            // its full maximum.
            data.setActive(false);
            DeadEyeUtil.cancel(player, "eagle_eye_activated");
            data.setEagleEyeActive(true);
            data.setEagleEyeRemainingTicks(data.getEagleEyeMaxDurationTicks());
            sendState(player, data, false);
            NetworkHandler.sendSync(player, data);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only for server players, once per tick in the END phase.
        if (event.side != LogicalSide.SERVER || event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        DeadEyeProvider.ifPresent(player, data -> tickEagleEye(player, data));
    }

    private static void tickEagleEye(ServerPlayer player, DeadEyeData data) {
        boolean changed = false;
        if (data.isEagleEyeActive()) {
            // These checks run every tick, so the mode can end mid-use. Only a failed use
            // condition, such as picking up a supported weapon, starts a cooldown; a whitelist
            // loss does not.
            if (!WhitelistData.get(player.m_20194_()).isAllowed(player)) {
                endEagleEye(data, false);
                changed = true;
            } else if (!canUseEagleEye(player)) {
                endEagleEye(data, true);
                changed = true;
            } else if (!data.isEagleEyeInfinite()) {
                // Infinite mode skips the countdown. With 3 ticks left, the third tick reaches 0,
                // ends the mode and starts the cooldown.
                data.setEagleEyeRemainingTicks(data.getEagleEyeRemainingTicks() - 1);
                changed = true;
                if (data.getEagleEyeRemainingTicks() <= 0) {
                    endEagleEye(data, true);
                }
            }
        } else if (data.getEagleEyeCooldownTicks() > 0) {
            data.setEagleEyeCooldownTicks(data.getEagleEyeCooldownTicks() - 1);
            changed = true;
        }
        // State packets go out on every fifth tick, so client counters can lag by up to 4 ticks;
        // for example, 100 remaining ticks may still show as 104. The final state (inactive, no
        // cooldown left) is sent on the tick it is reached, since nothing changes after it.
        if (changed && (player.f_19797_ % DeadEyeConstants.SYNC_INTERVAL_TICKS == 0 || !data.isEagleEyeActive() && data.getEagleEyeCooldownTicks() == 0)) {
            sendState(player, data, false);
        }
    }

    private static void endEagleEye(DeadEyeData data, boolean startCooldown) {
        data.setEagleEyeActive(false);
        data.setEagleEyeRemainingTicks(0);
        if (startCooldown) {
            data.setEagleEyeCooldownTicks(data.getEagleEyeCooldownTicksSetting());
        }
    }

    /**
     * Does nothing when Eagle Eye is already inactive, so callers need no prior check. A state
     * packet is sent only when something actually ended.
     */
    public static void forceDeactivate(ServerPlayer player, DeadEyeData data, boolean startCooldown) {
        if (data.isEagleEyeActive()) {
            endEagleEye(data, startCooldown);
            sendState(player, data, false);
        }
    }

    public static boolean canUseEagleEye(ServerPlayer player) {
        boolean combatVehicle = OptionalIntegrations.hasSuperbVehicleWeapon(player);
        // Also requires the whitelist, but tickEagleEye checks the whitelist first, so a whitelist
        // loss always takes the no-cooldown branch before this check runs.
        return player.m_6084_() && !player.m_5833_()
                && WhitelistData.get(player.m_20194_()).isAllowed(player)
                && (combatVehicle
                        || (!DeadEyeUtil.isSupportedWeapon(player.m_21120_(InteractionHand.MAIN_HAND))
                                && !DeadEyeUtil.isSupportedWeapon(player.m_21120_(InteractionHand.OFF_HAND))));
    }

    public static void sync(ServerPlayer player) {
        DeadEyeProvider.ifPresent(player, data -> sendState(player, data, false));
    }

    public static void sendState(ServerPlayer player, DeadEyeData data, boolean cooldownDenied) {
        NetworkHandler.sendEagleState(player, data.isEagleEyeActive(), data.getEagleEyeRemainingTicks(),
                data.getEagleEyeCooldownTicks(), data.getEagleEyeMaxDurationTicks(), data.isEagleEyeInfinite(),
                cooldownDenied);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DeadEyeProvider.ifPresent(player, data -> {
                data.setEagleEyeActive(false);
                data.setEagleEyeRemainingTicks(0);
                data.setEagleEyeCooldownTicks(0);
            });
        }
    }
}
