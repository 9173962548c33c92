// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.api.client.animation.statemachine;

import java.util.ArrayList;
import java.util.List;

/** A gun model's animation driver; here it only records the inputs it is triggered with. */
public class AnimationStateMachine<T> {
    private final List<String> triggered = new ArrayList<>();

    public void trigger(String input) { triggered.add(input); }

    /** Host control: every input triggered so far, oldest first. */
    public List<String> getTriggered() { return triggered; }
}
