// Stand-in for the host API; not the real library.
package net.minecraftforge.common.util;


@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
