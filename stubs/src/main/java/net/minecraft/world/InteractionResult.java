// Stand-in for the host API; not the real library.
package net.minecraft.world;

/** Outcome of using an item or interacting. */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean m_19077_() { return this == SUCCESS || this == CONSUME; } // consumesAction
    public boolean m_19080_() { return this == SUCCESS; } // shouldSwing
}
