/*
 * Holds the Forge capability handle for DeadEyeData, resolved from an anonymous token, in a holder
 * class that can't be instantiated.
 */
package com.tacz.deadeye.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/** Capability token for the per-player Dead Eye data. */
public final class DeadEyeCapability {
    public static final Capability<DeadEyeData> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {});

    private DeadEyeCapability() {
    }
}
