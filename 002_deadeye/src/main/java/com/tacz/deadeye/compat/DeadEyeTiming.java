/*
 * Sets how long a server tick lasts while Dead Eye is in play. tickLength returns a fixed 200 ms
 * whenever shouldSlow finds a qualifying player, and otherwise returns the caller's fallback
 * unchanged.
 */
package com.tacz.deadeye.compat;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import com.tacz.deadeye.capability.DeadEyeProvider;

public final class DeadEyeTiming {
    private static final long SLOW_TICK_MILLIS = 200L;

    private DeadEyeTiming() {
    }

    public static long tickLength(MinecraftServer server, long fallbackMillis) {
        if (!shouldSlow(server)) {
            return fallbackMillis;
        }
        return SLOW_TICK_MILLIS;
    }

    public static long deadEyeTickMillis() {
        return SLOW_TICK_MILLIS;
    }

    /**
     * Returns false at once unless m_129792_ holds and m_6992_ does not. After that, the first
     * player who has a volley or an active Dead Eye state makes it true. A player without the
     * capability counts as inactive.
     */
    public static boolean shouldSlow(MinecraftServer server) {
        if (!server.m_129792_() || server.m_6992_()) {
            return false;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (DeadEyeUtil.hasVolley(player)) {
                return true;
            }
            if (DeadEyeProvider.get(player).map(data -> data.isActive()).orElse(false)) {
                return true;
            }
        }
        return false;
    }
}
