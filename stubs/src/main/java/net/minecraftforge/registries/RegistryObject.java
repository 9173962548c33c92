// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.registries;

import java.util.function.Supplier;

public final class RegistryObject<T> implements Supplier<T> {
    public T get() { return null; }
}
