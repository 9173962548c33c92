/*
 * Bridges this mod's slow-time state to Citadel's server tick length through reflection. update is
 * called with the running server; it compares DeadEyeTiming.shouldSlow with the last applied state
 * and calls the set or reset method only when the two differ. All state is static and shared
 * across calls. A reflection failure latches apiBroken, which disables the bridge until stop
 * clears everything for the next server.
 */
package com.tacz.deadeye.compat;

import com.tacz.deadeye.DeadEyeMod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

public final class CitadelTickBridge {
    private static final String CITADEL_MOD_ID = "citadel";

    private static MinecraftServer server;
    private static Method setTickLengthMethod;
    private static Method resetTickLengthMethod;
    /**
     * Records whether a slowed tick length is currently applied, so the reflective calls happen
     * only on transitions.
     */
    private static boolean overrideActive;
    private static boolean apiBroken;

    private CitadelTickBridge() {
    }

    public static void update(MinecraftServer minecraftServer) {
        if (!ModList.get().isLoaded(CITADEL_MOD_ID) || apiBroken) {
            return;
        }
        // When the server instance changes, the override is removed from the old server before the
        // new one is adopted.
        if (server != null && server != minecraftServer) {
            resetTickOverride(server);
        }
        server = minecraftServer;
        boolean shouldSlow = DeadEyeTiming.shouldSlow(minecraftServer);
        if (shouldSlow == overrideActive) {
            return;
        }
        try {
            resolveTickMethods(minecraftServer);
            if (shouldSlow) {
                setTickLengthMethod.invoke(minecraftServer, DeadEyeTiming.deadEyeTickMillis());
            } else {
                resetTickLengthMethod.invoke(minecraftServer);
            }
            // This is set only after the invoke succeeds, so a failed call leaves the recorded
            // state unchanged.
            overrideActive = shouldSlow;
        } catch (ReflectiveOperationException | LinkageError error) {
            apiBroken = true;
            DeadEyeMod.LOGGER.error("Citadel is installed but its tick-rate API could not be used", error);
        }
    }

    public static void stop(MinecraftServer stoppingServer) {
        if (server == stoppingServer) {
            resetTickOverride(stoppingServer);
            server = null;
        }
        // These are cleared even when stoppingServer is not the tracked one, so the next server
        // resolves its methods afresh and gets a new chance after an earlier failure.
        overrideActive = false;
        apiBroken = false;
        setTickLengthMethod = null;
        resetTickLengthMethod = null;
    }

    private static void resolveTickMethods(MinecraftServer minecraftServer) throws NoSuchMethodException {
        // Both methods are looked up together on the server's runtime class, so checking one for
        // null covers both.
        if (setTickLengthMethod == null) {
            setTickLengthMethod = minecraftServer.getClass().getMethod("setGlobalTickLengthMs", long.class);
            resetTickLengthMethod = minecraftServer.getClass().getMethod("resetGlobalTickLengthMs");
        }
    }

    private static void resetTickOverride(MinecraftServer minecraftServer) {
        if (!overrideActive || apiBroken) {
            return;
        }
        try {
            resolveTickMethods(minecraftServer);
            resetTickLengthMethod.invoke(minecraftServer);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | LinkageError error) {
            DeadEyeMod.LOGGER.warn("Could not reset Citadel's server tick override", error);
        } finally {
            // Cleared even when the reset throws, so a failed reset is not retried on later calls.
            overrideActive = false;
        }
    }

}
