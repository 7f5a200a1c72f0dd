package com.quatador.mobile.analytics;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose keys carry the type of their values. The param maps of the analytics API
 * ({@link EventParamMap}, {@link ColdStartParamMap}, {@link TelemetryParamMap} and their helper copies)
 * and {@link YSNSnoopy.ParamMap} are built on it.
 */
public class TypeSafeMap {

    /** A named key for values of type {@code T}; two keys with the same name are the same key. */
    public static final class Key<T> {
        public final String name;

        private Key(String name) {
            this.name = name;
        }

        @NonNull
        public static <T> Key<T> with(@NonNull String name) {
            return new Key<>(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key<?>) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Map<Key<?>, Object> values = new HashMap<>();

    public <T> T put(@NonNull Key<T> key, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) values.put(key, value);
        return previous;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull Key<T> key) {
        return (T) values.get(key);
    }

    public <T> boolean contains(@NonNull Key<T> key) {
        return values.containsKey(key);
    }

    public void clear() {
        values.clear();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
