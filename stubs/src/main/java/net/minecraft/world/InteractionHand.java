// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world;


public enum InteractionHand {
    MAIN_HAND, OFF_HAND;
}
