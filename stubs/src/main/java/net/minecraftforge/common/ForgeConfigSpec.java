// Stand-in for the host API; not the real library.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A config file's layout: sections, values with defaults and ranges. Loading reads the .toml file,
 * puts out-of-range or unreadable values back to their default, and writes the file in full.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return file != null; }

    public void load(Path file) {
        this.file = file;
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(file)) {
            try {
                String section = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    // Lines are split by hand, so quoted strings, arrays and trailing comments are
                    // not understood, unlike the TOML library Forge reads files with.
                    if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')).strip() + ".";
                    else if (line.contains("=")) raw.put(section + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        for (ConfigValue<?> value : values) value.read(raw.get(value.path));
        // Every load rewrites the whole file here; Forge writes the file back only when it had to
        // correct it.
        save();
    }

    /** Writes every value under its section, with the comments the builder was given. */
    public void save() {
        if (file == null) return;
        Map<String, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) {
            int dot = value.path.lastIndexOf('.');
            bySection.computeIfAbsent(dot < 0 ? "" : value.path.substring(0, dot), key -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        bySection.forEach((section, sectionValues) -> {
            if (!section.isEmpty()) {
                comment(out, sectionComments.get(section), "");
                out.append('[').append(section).append("]\n");
            }
            for (ConfigValue<?> value : sectionValues) {
                comment(out, value.comment, "\t");
                out.append(section.isEmpty() ? "" : "\t").append(value.path.substring(value.path.lastIndexOf('.') + 1))
                        .append(" = ").append(value.get()).append('\n');
            }
            out.append('\n');
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static void comment(StringBuilder out, String comment, String indent) {
        if (comment == null) return;
        for (String line : comment.split("\n")) out.append(indent).append("#").append(line).append('\n');
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new HashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) sectionComments.put(String.join(".", path), comment);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            // Popping more names than were pushed throws IndexOutOfBoundsException here; Forge
            // checks the count first and throws IllegalArgumentException.
            for (int i = 0; i < count; i++) path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, min, max));
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), sectionComments);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    /** A value of the spec: its default until the file is loaded, then what the file held. */
    public abstract static class ConfigValue<T extends Comparable<T>> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final T min;
        private final T max;
        private String comment;
        private ForgeConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, T min, T max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public List<String> getPath() { return List.of(path.split("\\.")); }

        public T getDefault() { return defaultValue; }

        /**
         * Before load this stub returns the default; Forge's get throws IllegalStateException
         * until the config is loaded.
         */
        @Override
        public T get() { return value != null ? value : defaultValue; }

        /** Changes the value and saves the file. */
        public void set(T newValue) {
            // set saves the file at once here; in Forge, set only changes the value and
            // ConfigValue.save writes it.
            value = newValue;
            spec.save();
        }

        void read(String raw) {
            T parsed = null;
            try {
                parsed = raw == null ? null : parse(raw);
            } catch (NumberFormatException ignored) {
                // An unreadable value falls back to the default, as an out-of-range one does.
            }
            value = parsed != null && parsed.compareTo(min) >= 0 && parsed.compareTo(max) <= 0 ? parsed : defaultValue;
        }

        abstract T parse(String raw);
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) { super(path, defaultValue, min, max); }

        @Override
        Integer parse(String raw) {
            double number = Double.parseDouble(raw);
            return number == Math.rint(number) ? (int) number : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) { super(path, defaultValue, min, max); }

        @Override
        Double parse(String raw) { return Double.parseDouble(raw); }
    }
}
