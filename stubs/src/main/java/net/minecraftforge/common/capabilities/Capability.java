// Stand-in for the host API; not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean isRegistered() { return registered; }

    void markRegistered() { registered = true; }

    /** The given optional when asked for this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> requested, LazyOptional<T> instance) {
        return this == requested ? instance.cast() : LazyOptional.empty();
    }
}
