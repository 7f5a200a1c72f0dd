/*
 * Static helpers for UI code: matching an exception's cause chain, HTML to plain text, the default
 * avatar as a bitmap, display name fallback, manifest permission lookup and theme attribute
 * resolution.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;

public class UiUtils {

    /**
     * Tests t itself, then walks getCause() until it finds a match or reaches null. For example, a
     * RuntimeException wrapping an IOException returns true for IOException.class. Subclasses also
     * match because isInstance is used.
     */
    public static boolean isCausedBy(@NonNull Throwable t, @NonNull Class<? extends Throwable> exceptionClass) {
        if (exceptionClass.isInstance(t)) {
            return true;
        } else {
            Throwable cause = t.getCause();

            do {
                if (cause == null) {
                    return false;
                }

                if (exceptionClass.isInstance(cause)) {
                    return true;
                }

                cause = cause.getCause();
            } while (true);
        }
    }

    @SuppressWarnings("deprecation")
    public static String fromHtml(String source) {
        // API 24 and later use the flags overload in legacy mode, and older levels use the
        // one-argument form. Tags are dropped from the returned text, e.g. "<b>Hi</b>" gives "Hi".
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(source).toString();
        }
    }

    /**
     * Returns the Phoenix's default profile photo as a {@link Bitmap}.
     * @param context A valid context to get the resources
     * @return The default profile photo drawable as a Bitmap
     */
    public static Bitmap getDefaultAvatar (@NonNull Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.phoenix_profile_image_default);
        Bitmap bitmap;
        // A bitmap drawable's own bitmap is returned as is. Any other drawable is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns account nickname if display name is null or empty else returns display name.
     * @param account user's account.
     * @return {@link IAccount#getNickname()} or {@link IAccount#getDisplayName()}
     */
    public static String getDisplayNameOrNickname(IAccount account) {
        // A null or empty display name falls back to the nickname, which is returned even if it is
        // empty too.
        return TextUtils.isEmpty(account.getDisplayName())
                ? account.getNickname()
                : account.getDisplayName();
    }

    /**
     * Checks only the permissions the app declares in its manifest, not whether they are granted.
     * An unknown package or an app that declares no permissions gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        String packageName = context.getPackageName();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            if(permissions != null && permissions.length > 0) {
                for (String permissionName : pi.requestedPermissions) {
                    if (permissionName.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.getMessage();
        }
        return false;
    }

    public static class ThemeAttributes {
        @NonNull
        public static TypedValue resolveAttr(@NonNull Context context, int id) {
            TypedValue typedValue = new TypedValue();
            // resolveRefs is true, so an attribute that points at another resource is followed to
            // its final value.
            context.getTheme().resolveAttribute(id, typedValue, true);
            return typedValue;
        }
    }
}
