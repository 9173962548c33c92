package com.tacz.deadeye.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class DeadEyeCapability {
    /**
     * Resolved once DeadEyeData is registered in DeadEyeCapabilityRegistration.
     */
    public static final Capability<DeadEyeData> INSTANCE = CapabilityManager.get(new CapabilityToken<>() {
    });

    private DeadEyeCapability() {
    }
}
