// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block.state.properties;

/** A true/false property. */
public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) { super(name); }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
}
