// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world;


public enum InteractionResult {
    ;
    public boolean m_19077_() { return false; } // consumesAction
    public boolean m_19080_() { return false; } // shouldSwing
}
