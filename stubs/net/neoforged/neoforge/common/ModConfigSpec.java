// Stand-in for NeoForge's ModConfigSpec: only what this project calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.*;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    /**
     * Reads only a line-by-line subset of TOML, namely key = value pairs and [section] headers
     * with comments dropped, where NeoForge uses a full TOML parser. If the file is missing or any
     * value is missing or invalid, it rewrites the whole file.
     */
    public void load(Path file) {
        try {
            boolean exists = Files.isRegularFile(file), corrected = !exists;
            Map<String, Object> raw = exists ? read(Files.readAllLines(file)) : Map.of();
            for (ConfigValue<?> value : values) corrected |= !value.accept(raw.get(String.join(".", value.path)));
            if (!corrected) return;
            Files.createDirectories(file.toAbsolutePath().getParent());
            StringBuilder out = new StringBuilder();
            List<String> section = List.of();
            for (ConfigValue<?> value : values) {
                List<String> parent = value.path.subList(0, value.path.size() - 1);
                if (!parent.equals(section) && !(section = parent).isEmpty()) out.append("\n[").append(String.join(".", section)).append("]\n");
                for (String line : value.comment) out.append("#").append(line).append("\n");
                if (value.min != null) out.append("#Range: ").append(value.min).append(" ~ ").append(value.max).append("\n");
                out.append(value.path.getLast()).append(" = ").append(value.get()).append("\n");
            }
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> read(List<String> lines) {
        Map<String, Object> out = new HashMap<>();
        String section = "";
        for (String line : lines) {
            line = line.replaceAll("#.*", "").trim();
            int eq = line.indexOf('=');
            if (line.startsWith("[")) section = line.substring(1, line.length() - 1).trim() + ".";
            else if (eq >= 0) {
                String text = line.substring(eq + 1).trim().replace("_", "");
                out.put(section + line.substring(0, eq).trim(), text.equals("true") || text.equals("false") ? Boolean.valueOf(text)
                        : text.matches("[+-]?\\d+") ? Long.valueOf(text) : text.matches("[+-]?[\\d.]+([eE][+-]?\\d+)?") ? Double.valueOf(text) : text);
            }
        }
        return out;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... lines) { comment = lines; return this; }
        /**
         * Here worldRestart only returns the builder, whereas in NeoForge it marks the next value
         * as needing a world restart.
         */
        public Builder worldRestart() { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.removeLast(); return this; }
        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(path(name), defaultValue, comment)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(path(name), defaultValue, comment, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(path(name), defaultValue, comment, min, max)); }
        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }
    }

    public static class ConfigValue<T extends Comparable<T>> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue, min, max;
        private final String[] comment;
        private final Function<Object, T> parser;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String[] comment, T min, T max, Function<Object, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.min = min;
            this.max = max;
            this.parser = parser;
        }

        private boolean accept(Object raw) {
            T parsed = raw == null ? null : parser.apply(raw);
            boolean valid = parsed != null && (min == null || parsed.compareTo(min) >= 0 && parsed.compareTo(max) <= 0);
            value = valid ? parsed : defaultValue;
            return valid;
        }

        /**
         * Before any load this returns the default, whereas NeoForge's get throws because the
         * config is not loaded yet.
         */
        @Override public T get() { return value == null ? defaultValue : value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment) { super(path, defaultValue, comment, null, null, raw -> raw instanceof Boolean b ? b : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String[] comment, int min, int max) {
            super(path, defaultValue, comment, min, max, raw -> raw instanceof Long l && l == l.intValue() ? l.intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue, String[] comment, double min, double max) {
            super(path, defaultValue, comment, min, max, raw -> raw instanceof Number n ? n.doubleValue() : null);
        }

        @Override public double getAsDouble() { return get(); }
    }
}
