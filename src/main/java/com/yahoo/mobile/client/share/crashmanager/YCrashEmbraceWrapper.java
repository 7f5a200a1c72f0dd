/*
 * Reaches the optional Embrace SDK only through reflection, so the crash manager keeps working
 * whether or not the SDK or its expected methods are present. A single instance is created lazily
 * through InstanceHolder. Its constructor looks up the Embrace singleton once and keeps it in
 * embraceInstance. Each forwarding method looks up its target by name and parameter types on every
 * call. When the SDK, the method or the call is unavailable, it returns false, null or nothing and
 * logs instead of throwing.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.annotation.SuppressLint;

import com.yahoo.mobile.client.crashmanager.utils.Log;

import io.embrace.android.embracesdk.Embrace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

class YCrashEmbraceWrapper {
    @SuppressLint("StaticFieldLeak")
    public static class InstanceHolder {
        /**
         * Created on first access of InstanceHolder; class initialisation runs once, even when
         * several threads touch it first at the same time.
         */
        public final static YCrashEmbraceWrapper instance = new YCrashEmbraceWrapper();
    }

    /**
     * This is null when the SDK is absent or getInstance failed, and every forwarding method then
     * does nothing.
     */
    public Object embraceInstance = null;

    /**
     * A missing SDK class surfaces as a LinkageError such as NoClassDefFoundError and is logged at
     * info level, while reflection failures are logged as warnings; every failure returns null.
     */
    public static Object getEmbraceInstance() {
        try {
            // Touches the Embrace class so that a missing SDK shows up as a LinkageError.
            int embraceField = Embrace.a;
            // getInstance is static, so invoke gets a null receiver.
            return Embrace.class.getMethod("getInstance").invoke(null);
        } catch (LinkageError ex) {
            Log.info("%s in getEmbraceInstance", ex);
        } catch (NoSuchMethodException ex) {
            Log.warn("%s in getEmbraceInstance", ex);
        } catch (InvocationTargetException | IllegalAccessException ex) {
            Log.warn("%s in getEmbraceInstance", ex);
        }

        return null;
    }

    private YCrashEmbraceWrapper() {
        try {
            embraceInstance = getEmbraceInstance();
        } catch (RuntimeException ex) {
            Log.exception(ex, "in YCrashEmbraceWrapper");
        }
    }

    /**
     * Gets the Embrace method to support given a sdk installed version.  The
     * |parameterTypes| represent the parameters of the method to get.
     */
    @SuppressWarnings("unchecked")
    public final Method getEmbraceMethod(String methodName, Class... parameterTypes) {
        // Returning null here turns every caller into a no-op that returns its default.
        if (embraceInstance == null) return null;
        try {
            // The method is looked up on the runtime class, so only public methods, inherited ones
            // included, are found, and primitive parameters must be given as boolean.class, not
            // Boolean.class.
            return embraceInstance.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException ex) {
            Log.warn("%s in getEmbraceMethod(%s, %s)", ex, methodName, parameterTypes);
        } catch (RuntimeException ex) {
            Log.exception(ex, "in getEmbraceMethod");
        }
        return null;
    }

    public boolean addSessionProperty(String propertyName, String value, boolean permanent) {
        final Method method = getEmbraceMethod("addSessionProperty", String.class,
                String.class, boolean.class);
        if (method != null) {
            try {
                // The reflected result comes back boxed; a null result fails the unboxing with a
                // NullPointerException, which the RuntimeException catch turns into false.
                return (Boolean)method.invoke(embraceInstance, propertyName, value, permanent);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in addSessionProperty", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in addSessionProperty");
            }
        }
        return false;
    }

    public Map<String, String> getSessionProperties() {
        final Method method = getEmbraceMethod("getSessionProperties");
        if (method != null) {
            try {
                // The generic cast is not checked at runtime, so a map holding other types fails
                // only where its entries are read.
                return (Map<String, String>)method.invoke(embraceInstance);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in getSessionProperties", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in getSessionProperties");
            }
        }
        return null;
    }

    /**
     * Returns true if an embraceInstance is attached to this SDK build and the
     * Embrace instance is started, or false otherwise.
     */
    public boolean isStarted() {
        final Method method = getEmbraceMethod("isStarted");
        if (method != null) {
            try {
                return (Boolean)method.invoke(embraceInstance);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in isStarted", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in isStarted");
            }
        }
        return false;
    }

    public void logBreadcrumb(String message) {
        final Method method = getEmbraceMethod("logBreadcrumb", String.class);
        if (method != null) {
            try {
                method.invoke(embraceInstance, message);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in logBreadcrumb", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in logBreadcrumb");
            }
        }
    }

    public void logError(Throwable throwable, Map<String, Object> customInfo, boolean crashImmediately) {
        final Method method = getEmbraceMethod("logError", Throwable.class, Map.class, boolean.class);
        if (method != null) {
            try {
                method.invoke(embraceInstance, throwable, customInfo, crashImmediately);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in logError", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in logError");
            }
        }
    }

    public void removeSessionProperty(String propertyName) {
        final Method method = getEmbraceMethod("removeSessionProperty", String.class);
        if (method != null) {
            try {
                method.invoke(embraceInstance, propertyName);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in removeSessionProperty", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in removeSessionProperty");
            }
        }
    }

    public void setUsername(String username) {
        final Method method = getEmbraceMethod("setUsername", String.class);
        if (method != null) {
            try {
                method.invoke(embraceInstance, username);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Log.warn("%s in setUsername", ex);
            } catch (RuntimeException ex) {
                Log.exception(ex, "in setUsername");
            }
        }
    }
}
