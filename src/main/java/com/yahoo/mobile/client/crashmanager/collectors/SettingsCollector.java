/*
 * Reads Android's System, Secure and Global settings by walking the public static, non-deprecated
 * String fields of the matching Settings class. Each field's value is used as the setting key and
 * passed to that class's getString. Each public method hands its class and reader to collect. When
 * names are given they filter by field name, and settings that are null or that throw leave no
 * line.
 */
package com.yahoo.mobile.client.crashmanager.collectors;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Values of the system, secure and global settings, one "NAME=value" a line. Without names, every
 * setting that the class names is read.
 */
public final class SettingsCollector {

    /**
     * Lets the three getString method references share one loop.
     */
    private interface Reader {
        String get(ContentResolver resolver, String name);
    }

    private SettingsCollector() {}

    public static String collectSystemSettings(Context context, String[] names) {
        return collect(context, Settings.System.class, names, Settings.System::getString);
    }

    public static String collectSecureSettings(Context context, String[] names) {
        return collect(context, Settings.Secure.class, names, Settings.Secure::getString);
    }

    public static String collectGlobalSettings(Context context, String[] names) {
        return collect(context, Settings.Global.class, names, Settings.Global::getString);
    }

    private static String collect(Context context, Class<?> cls, String[] names, Reader reader) {
        ContentResolver resolver = context.getContentResolver();
        StringBuilder sb = new StringBuilder();
        for (Field field : cls.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) || field.getType() != String.class
                    || field.getAnnotation(Deprecated.class) != null) continue;
            // Names are compared exactly and case-sensitively. Null means no filter, and an empty
            // array keeps nothing.
            if (names != null && !contains(names, field.getName())) continue;
            try {
                // The field's value is the key that is looked up, while the field's name is what
                // gets written.
                String value = reader.get(resolver, (String) field.get(null));
                if (value != null) {
                    // A null value is left out, so a missing setting produces no line.
                    sb.append(field.getName()).append('=').append(value).append('\n');
                }
            } catch (IllegalAccessException | RuntimeException e) {
                // Settings that the app may not read are left out
            }
        }
        return sb.toString();
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) return true;
        }
        return false;
    }
}
