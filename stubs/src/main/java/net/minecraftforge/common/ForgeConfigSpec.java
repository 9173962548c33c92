// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common;

import java.util.function.Supplier;

public class ForgeConfigSpec {
    public static class Builder {
        public Builder() { }
        public ForgeConfigSpec build() { return null; }
        public ForgeConfigSpec.Builder comment(String p0) { return null; }
        public ForgeConfigSpec.DoubleValue defineInRange(String p0, double p1, double p2, double p3) { return null; }
        public ForgeConfigSpec.IntValue defineInRange(String p0, int p1, int p2, int p3) { return null; }
        public ForgeConfigSpec.Builder pop() { return null; }
        public ForgeConfigSpec.Builder pop(int p0) { return null; }
        public ForgeConfigSpec.Builder push(String p0) { return null; }
    }
    public static class ConfigValue<T> implements Supplier<T> {
        public T get() { return null; }
        public void set(T p0) { }
    }
    public static class DoubleValue extends ForgeConfigSpec.ConfigValue<Double> {
    }
    public static class IntValue extends ForgeConfigSpec.ConfigValue<Integer> {
    }
}
