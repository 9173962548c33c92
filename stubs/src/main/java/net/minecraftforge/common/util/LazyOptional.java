// Stand-in for the host API; not the real library.
package net.minecraftforge.common.util;

import java.util.NoSuchElementException;
import java.util.Optional;

/** A lazily resolved value that its owner can invalidate; once invalid it is empty for good. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    private T get() {
        if (!valid || supplier == null) return null;
        // A supplier that returns null leaves this empty and is called again on the next query;
        // Forge's LazyOptional throws IllegalStateException instead.
        if (value == null) value = supplier.get();
        return value;
    }

    public boolean isPresent() { return get() != null; }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T resolved = get();
        if (resolved != null) consumer.accept(resolved);
    }

    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T resolved = get();
        if (resolved == null) return empty();
        U mapped = mapper.apply(resolved);
        return mapped == null ? empty() : of(() -> mapped);
    }

    public T orElse(T other) {
        T resolved = get();
        return resolved != null ? resolved : other;
    }

    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exception) throws X {
        T resolved = get();
        if (resolved == null) throw exception.get();
        return resolved;
    }

    public T orElseThrow() {
        T resolved = get();
        if (resolved == null) throw new NoSuchElementException("No value present");
        return resolved;
    }

    public Optional<T> resolve() { return Optional.ofNullable(get()); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public void invalidate() {
        if (this != EMPTY) valid = false;
    }
}
