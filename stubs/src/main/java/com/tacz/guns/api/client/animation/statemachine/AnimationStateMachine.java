// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.api.client.animation.statemachine;


public class AnimationStateMachine<T> {
    public void trigger(String p0) { }
}
