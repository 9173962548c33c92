// Stand-in for the host API; not the real library.
package net.minecraftforge.common.util;


@FunctionalInterface
public interface NonNullSupplier<T> {
    T get();
}
