package com.tacz.deadeye.client;

import com.tacz.deadeye.DeadEyeMod;
import com.tacz.deadeye.compat.OptionalIntegrations;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Client side of the Superb Warfare volley. Superb Warfare is optional, so it is reached by
 * reflection; every call does nothing (or answers false) when the mod is absent.
 */
final class SuperbBridge {
    private static final String KEY_MAPPINGS = "com.atsuishio.superbwarfare.init.ModKeyMappings";
    private static final String CLIENT_EVENTS = "com.atsuishio.superbwarfare.event.ClientEventHandler";

    private SuperbBridge() {
    }

    /** True when the key is Superb Warfare's fire key. */
    static boolean matchesKey(int key, int scanCode) {
        KeyMapping fire = fireKey();
        return fire != null && fire.m_90832_(key, scanCode);
    }

    /** True when the mouse button is Superb Warfare's fire key. */
    static boolean matchesMouse(int button) {
        KeyMapping fire = fireKey();
        return fire != null && fire.m_90830_(button);
    }

    /** Stops Superb Warfare's own held-trigger firing, so the volley replaces the native shot. */
    static void clearNativeFireState() {
        if (!OptionalIntegrations.isSuperbWarfareLoaded()) return;
        try {
            Class.forName(CLIENT_EVENTS).getField("holdFire").setBoolean(null, false);
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.debug("Superb Warfare fire state not cleared", exception);
        }
    }

    /** Plays the held Superb Warfare gun's shot sound for an acknowledged volley shot. */
    static void playGunShotSound(LocalPlayer player) {
        if (!OptionalIntegrations.isSuperbWarfareLoaded()) return;
        try {
            Class.forName(CLIENT_EVENTS).getMethod("playGunClientSounds", Player.class).invoke(null, player);
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.debug("Superb Warfare gun sound not played", exception);
        }
    }

    /** Plays the shot sound of the vehicle weapon in the player's seat. */
    static void playVehicleShotSound(LocalPlayer player) {
        var weapon = OptionalIntegrations.superbVehicleWeapon(player);
        if (weapon == null) return;
        try {
            weapon.vehicle().getClass().getMethod("playShootSound3p", LivingEntity.class, int.class)
                    .invoke(weapon.vehicle(), player, weapon.seatIndex());
        } catch (ReflectiveOperationException | LinkageError exception) {
            DeadEyeMod.LOGGER.debug("Superb Warfare vehicle sound not played", exception);
        }
    }

    private static KeyMapping fireKey() {
        if (!OptionalIntegrations.isSuperbWarfareLoaded()) return null;
        try {
            return (KeyMapping) Class.forName(KEY_MAPPINGS).getField("FIRE").get(null);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException exception) {
            return null;
        }
    }
}
