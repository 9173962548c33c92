// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.client.resource;

import com.tacz.guns.api.client.animation.statemachine.AnimationStateMachine;

public class GunDisplayInstance {
    public AnimationStateMachine<?> getAnimationStateMachine() { return null; }
}
