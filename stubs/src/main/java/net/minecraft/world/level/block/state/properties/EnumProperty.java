// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block.state.properties;

/** A property taking the values of an enum. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final Class<T> type;

    protected EnumProperty(String name, Class<T> type) { super(name); this.type = type; }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) { return new EnumProperty<>(name, type); }
    public Class<T> getValueClass() { return type; }
}
