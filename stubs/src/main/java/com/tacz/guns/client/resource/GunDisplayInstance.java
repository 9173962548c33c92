// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.client.resource;

import com.tacz.guns.api.client.animation.statemachine.AnimationStateMachine;
import net.minecraft.resources.ResourceLocation;

/** How a gun looks and sounds on the client: its animation state machine and its shot sounds. */
public class GunDisplayInstance {
    private final AnimationStateMachine<GunDisplayInstance> stateMachine = new AnimationStateMachine<>();
    private final ResourceLocation shootSound, silenceSound;

    public GunDisplayInstance(ResourceLocation gunId) {
        this.shootSound = new ResourceLocation(gunId.m_135827_(), gunId.m_135815_() + "/shoot");
        this.silenceSound = new ResourceLocation(gunId.m_135827_(), gunId.m_135815_() + "/silence");
    }

    public AnimationStateMachine<?> getAnimationStateMachine() { return stateMachine; }
    public ResourceLocation getShootSound() { return shootSound; }
    public ResourceLocation getSilenceSound() { return silenceSound; }
}
