// Stand-in for the host API; not the real library.
package net.minecraft.client;

/** One game option; the field is named `value` because a mixin accessor sets it. */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public T m_231551_() { return value; } // get

    public void set(T value) { this.value = value; }

    @Override public String toString() { return key + "=" + value; }
}
