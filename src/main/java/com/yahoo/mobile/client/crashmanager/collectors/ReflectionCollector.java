/*
 * Dumps, through reflection, either a class's public static final fields or the results of its
 * public static getters that take no arguments, as "name=value" lines. A value that can't be read
 * is written as the exception's text in parentheses, so one failing member does not stop the rest.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * A class's public static constants, or the values of its public static getters, one
 * "name=value" a line.
 */
public final class ReflectionCollector {

    private ReflectionCollector() {}

    public static String collectConstants(Class<?> cls) {
        return collectConstants(cls, null);
    }

    public static String collectConstants(Class<?> cls, String prefix) {
        StringBuilder sb = new StringBuilder();
        // getFields also returns inherited public fields; any field that is not both static and
        // final is skipped.
        for (Field field : cls.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || !Modifier.isFinal(mod)) continue;
            // With prefix P, field F is written as "P.F=value".
            if (prefix != null) sb.append(prefix).append('.');
            sb.append(field.getName()).append('=');
            try {
                Object value = field.get(null);
                // Object arrays are written element by element; a primitive array goes through
                // String.valueOf.
                sb.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
            } catch (IllegalAccessException e) {
                sb.append('(').append(e).append(')');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public static String collectStaticGetters(Class<?> cls) {
        StringBuilder sb = new StringBuilder();
        for (Method method : cls.getMethods()) {
            String name = method.getName();
            // Only static, parameterless methods whose names begin with "get" or "is" are invoked;
            // getMethods also returns inherited public ones.
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || !(name.startsWith("get") || name.startsWith("is"))) continue;
            sb.append(name).append('=');
            try {
                sb.append(method.invoke(null));
            } catch (ReflectiveOperationException | RuntimeException e) {
                sb.append('(').append(e).append(')');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
