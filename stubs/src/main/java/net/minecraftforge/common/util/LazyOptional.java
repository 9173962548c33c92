// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common.util;

import java.util.Optional;

public class LazyOptional<T> {
    public void ifPresent(NonNullConsumer<? super T> p0) { }
    public void invalidate() { }
    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> p0) { return null; }
    public static <T> LazyOptional<T> of(NonNullSupplier<T> p0) { return null; }
    public T orElse(T p0) { return null; }
    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> p0) { return null; }
    public Optional<T> resolve() { return null; }
}
