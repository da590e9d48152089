// Stand-in for NeoForge's ModConfigSpec: a config spec built from sections and values with defaults and ranges.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps values in memory only: nothing reads or writes a config file, so each value is its default
 * until set is called.
 */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Every value by its dotted path, in the order it was defined. */
    public Map<String, ConfigValue<?>> values() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            // A comment given before push is dropped here, whereas NeoForge attaches it to the
            // section.
            comment = "";
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max, comment));
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            values.put(String.join(".", full), value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final String comment;
        private T value;

        ConfigValue(T defaultValue, String comment) {
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        /**
         * Gives the default until set is called, whereas NeoForge's get throws while the config is
         * not loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String comment() {
            return comment;
        }

        /** Whether a value read from a file may be kept; one out of range falls back to the default. */
        public boolean test(Object candidate) {
            return candidate != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue, String comment) {
            super(defaultValue, comment);
        }

        @Override
        public boolean test(Object candidate) {
            return candidate instanceof Boolean;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int defaultValue, int min, int max, String comment) {
            super(defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test(Object candidate) {
            return candidate instanceof Integer i && i >= min && i <= max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(double defaultValue, double min, double max, String comment) {
            super(defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean test(Object candidate) {
            return candidate instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
        }
    }
}
