// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
}
