// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block.state.properties;

/** Which half of a two-block-tall block. */
public enum DoubleBlockHalf {
    UPPER, LOWER;
}
