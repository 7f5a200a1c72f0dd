/*
 * Static lookup data for PlayerViewBehavior constructors: the expected parameter types, a
 * per-thread map from name to constructor, and PlayerView's package name.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.util.AttributeSet;

import java.lang.reflect.Constructor;
import java.util.Map;

public class PlayerViewBehaviorCache {
    public static final Class<?>[] constructorSignature = new Class[]{
        PlayerView.class, AttributeSet.class
    };

    /**
     * A ThreadLocal with no initial value yields null on each thread until a map is set there.
     */
    public static final ThreadLocal<Map<String, Constructor<PlayerViewBehavior>>> constructorCache = new ThreadLocal<>();

    public static final String packageName;

    static {
        Package pkg = PlayerView.class.getPackage();
        // getPackage can return null, and then packageName stays null.
        packageName = pkg != null ? pkg.getName() : null;
    }
}
