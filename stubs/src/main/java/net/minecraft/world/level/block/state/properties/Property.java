// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.block.state.properties;


public abstract class Property<T extends Comparable<T>> {
}
