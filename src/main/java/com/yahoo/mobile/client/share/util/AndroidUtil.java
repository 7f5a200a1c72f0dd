package com.yahoo.mobile.client.share.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.share.logging.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Utility helper methods for Android functionality.
 */
public class AndroidUtil {

    /**
     * Interface to receive actual dimensions of content view.
     */
    public interface IContentViewSizeListener {
        /**
         * Receive computed content view size. This value is cached.
         * @param sz Size of content view in pixels.
         */
        public void onContentViewSizeReady(Point sz);
    }

    /**
     * Cache of content view sizes, one per orientation.
     */
    public static Point portraitViewSize;
    /**
     * The cached Points are the same objects handed to listeners, so a listener that changes one
     * changes the cache.
     */
    public static Point landscapeViewSize;

    /**
     * Reference of activities that got their orientation locked to
     * prevent sensor from messing them up.
     */
    public static Set<Integer> lockedOrientationActivities = new HashSet<>();

    /**
     * Clear stored content view dimensions.
     */
    public static void clearStoredContentViewSize() {
        // After this, the next getContentViewSize call measures again instead of reporting a
        // cached Point.
        portraitViewSize = null;
        landscapeViewSize = null;
    }

    /**
     * Capitalize the first letter in a string and return the result.
     *
     * @param str The original string
     * @return A capitalized version, the original string, or an empty string if null or empty
     */
    public static String capitalize(final String str) {
        // Null and empty input both give "", never null.
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        // Only the first character is changed. For example, "samsung galaxy" becomes "Samsung
        // galaxy".
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Take as input a html string and return a spannable string with linkify and html spans
     * applied.
     *
     * <p>
     * Linkify spans do not work on a Spannable, as opposed to text. They must be applied to a
     * {@link Spannable} after HTML spans have been applied
     * </p>
     *
     * @param htmlString The html string to run linkify on
     * @param linkifyMask The mask to be run by {@link Linkify}, such as
     *        {@link Linkify#ALL}
     * @return A Spannable
     */
    public static Spannable applyLinkifyToHtml(final String htmlString, final int linkifyMask) {
        if (Util.isEmpty(htmlString)) {
            return new SpannableString("");
        }

        // We need to keep track of URLSpans that were in HTML as Linkify()
        // will override it with its own URLSpans
        final Spanned spannedMessage = Html.fromHtml(htmlString);

        // HTML spans
        final URLSpan[] htmlUrlSpans =
                spannedMessage.getSpans(0, spannedMessage.length(), URLSpan.class);

        // The copy is taken before Linkify, so spannedMessage keeps the HTML span positions needed
        // below.
        SpannableString spannableString = new SpannableString(spannedMessage);
        // Linkify spans
        Linkify.addLinks(spannableString, linkifyMask);

        // Reapply html classic spans
        for (URLSpan span : htmlUrlSpans) {
            // Start, end and flags are read from spannedMessage, not from the linkified copy. This
            // restores the HTML links over whatever Linkify placed on the same range.
            spannableString.setSpan(span, spannedMessage.getSpanStart(span),
                    spannedMessage.getSpanEnd(span), spannedMessage.getSpanFlags(span));
        }
        return spannableString;
    }

    /**
     * A {@link URLSpan} with no underline
     */
    public static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(final String url) {
            super(url);
        }

        @Override
        public void updateDrawState(final TextPaint ds) {
            super.updateDrawState(ds);
            // This runs after super, because super turns the underline on.
            ds.setUnderlineText(false);
        }

    }

    /**
     * Unlock screen orientation of the given activity.
     * @param act Activity to unlock.
     */
    public static void freeScreenOrientation(@Nullable final Activity act) {
        if (act == null) {
            return;
        }

        // The key is the hashCode, so unlocking only matches a lock made on the same activity
        // instance.
        lockedOrientationActivities.remove(act.hashCode());
        // UNSPECIFIED gives orientation control back to the manifest setting.
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Get a suitably tinted/colored drawable.
     *
     * @param ctx Calling context
     * @param drawableResId Resource of the drawable to tint
     * @param colorResId Color to tint the drawable to
     * @return Drawable tinted by resource, or null if given drawable not found.
     */
    @Nullable
    public static Drawable getColoredDrawableCopy(@NonNull final Context ctx,
                                                  @DrawableRes final int drawableResId,
                                                  @ColorRes final int colorResId) {
        // SRC_ATOP tints only the opaque pixels and keeps the drawable's alpha.
        return getColoredDrawableCopy(ctx, drawableResId, colorResId, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Get the display metrics of an activity with the width and height of its content view. If
     * the activity is finishing, or parameters are null, then no action will be performed.
     *
     * @param currentActivity Calling activity to access display metrics from
     * @param metrics DisplayMetrics object to set pixel width, height
     */
    public static void getContentViewMetrics(final Activity currentActivity,
            final DisplayMetrics metrics) {

        if ((currentActivity == null) || currentActivity.isFinishing() || (metrics == null)) {
            return;
        }

        View contentView = currentActivity.getWindow().findViewById(android.R.id.content);
        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only width and height are replaced. Density and dpi keep the values of the whole
        // display. Both sizes are 0 before the first layout pass.
        metrics.widthPixels = contentView.getWidth();
        metrics.heightPixels = contentView.getHeight();

    }

    /**
     * Writes the content view's width and height into sz. sz is left untouched for a null or
     * finishing activity, and is 0 by 0 before the first layout.
     */
    public static void getContentViewSize(final Activity currentActivity, final Point sz) {

        if ((currentActivity == null) || currentActivity.isFinishing() || (sz == null)) {
            return;
        }

        View contentView = currentActivity.getWindow().findViewById(android.R.id.content);
        sz.set(contentView.getWidth(), contentView.getHeight());

    }

    /**
     * Get the default display metrics of the window manager of this activity. If the activity is
     * finishing, or parameters are null, then no action will be performed.
     *
     * @param currentActivity Calling activity to access display metrics from.
     * @param metrics DisplayMetrics object to set pixel width, height, and current density.
     */
    public static void getDefaultDisplayMetrics(final Activity currentActivity,
            final DisplayMetrics metrics) {

        if ((currentActivity == null) || currentActivity.isFinishing() || (metrics == null)) {
            return;
        }

        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    /**
     * Get the device name built from manufacturer and model.
     *
     * @return The device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This avoids repeating the brand: "Google" with model "Google Pixel" gives "Google
        // Pixel". The check is case-sensitive, so "samsung" with "Samsung X" gives "Samsung
        // Samsung X".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Get the MIME type of the given filename.
     *
     * @param targetFilename Filename of which to lookup. This function lowercases the extension
     * @return String MIME type, or null if undiscovered.
     */
    public static String getMimeType(final String targetFilename) {
        String mime = null; // MIME type to return

        if (!Util.isEmpty(targetFilename)) {
            // Get MIME type of the file to be sent
            int index = targetFilename.lastIndexOf('.');
            // index > 0 excludes names with no dot and names that start with one, such as
            // ".nomedia". For "a.tar.gz" the extension is "gz". A trailing dot leaves an empty
            // extension, which is caught below.
            if (index > 0) {
                String extension = targetFilename.substring(index + 1);
                if (!Util.isEmpty(extension)) {
                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    // Locale.US avoids locale-specific lowercasing such as the Turkish dotless i.
                    // For example, "IMG.JPG" is looked up as "jpg".
                    mime = map.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
                }
            }
        }

        return mime;
    }

    /**
     * Get the natural screen orientation of this device (as opposed to the current screen
     * orientation).
     *
     * @param activity Calling activity, in order to determine natural orientation for this device
     * @return One of:<br>
     *     {@link Configuration#ORIENTATION_LANDSCAPE}<br>
     *     {@link Configuration#ORIENTATION_PORTRAIT}<br>
     *     {@link Configuration#ORIENTATION_SQUARE}
     */
    public static int getNaturalOrientation(final Activity activity) {
        int width = 0;
        int height = 0;
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();

        // Swapping at 90 and 270 degrees undoes the current rotation, so width and height describe
        // the device at rotation 0. For example, a 1920x1080 display at ROTATION_90 becomes
        // 1080x1920, which is portrait.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                width = display.getWidth();
                height = display.getHeight();
                break;

            case Surface.ROTATION_90:
                width = display.getHeight();
                height = display.getWidth();
                break;

            case Surface.ROTATION_180:
                width = display.getWidth();
                height = display.getHeight();
                break;

            case Surface.ROTATION_270:
                width = display.getHeight();
                height = display.getWidth();
                break;

            // An unknown rotation leaves both values at 0, which is reported as square.
            default:
                break;
        }

        // Display logic
        if (width == height) {
            if (Log.sLogLevel <= 4) {
                Log.i("AndroidUtil", "Natural Orientation is sqare");
            }
            return Configuration.ORIENTATION_SQUARE;

        } else if (width > height) {
            if (Log.sLogLevel <= 4) {
                Log.i("AndroidUtil", "Natural Orientation is landscape");
            }
            return Configuration.ORIENTATION_LANDSCAPE;

        } else {
            if (Log.sLogLevel <= 4) {
                Log.i("AndroidUtil", "Natural Orientation is portrait");
            }
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Gets the {@link Uri} for any Android resource (ie. string, drawable, etc).
     *
     * @param context Context to get resource.
     * @param resource ID ie. R.string.example_resource or R.drawable.example_resource.
     * @return A uri pointing the custom resource type ie. android.resource://com.example.my.app/drawable/smiley
     */
    public static Uri getUriForResource(final Context context, final int resource) {
        final Resources resources = context.getResources();
        // getResourcePackageName and the related calls throw Resources.NotFoundException for an
        // unknown id.
        return Uri.parse(
                new StringBuilder("android.resource://")
                        .append(resources.getResourcePackageName(resource))
                        .append('/')
                        .append(resources.getResourceTypeName(resource))
                        .append('/')
                        .append(resources.getResourceEntryName(resource))
                        .toString()
        );
    }

    /**
     * Determine if this is a debug build.
     *
     * @return True if this is debug, otherwise false
     */
    public static boolean isDebugBuild(final Context context) {
        return !isReleaseBuild(context);
    }

    /**
     * Check whether there is a suitable handler for the given intent.
     *
     * @param context Context to query with the given intent.
     * @param intent Intent to query for a suitable handler.
     * @return True if a handler exists, otherwise false.
     */
    public static boolean isHandlerAvailable(final Context context, final Intent intent) {
        // With flags 0, MATCH_DEFAULT_ONLY is not set, so activities without the DEFAULT category
        // also count.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Find out if orientation of given activity is locked to current orientation
     * to prevent sensor from screwing up.
     *
     * @param activity Activity to check
     * @return true if orientation is locked, else false.
     * @see #lockScreenToCurrentOrientation(Activity)
     */
    public static boolean isOrentationLocked(@NonNull final Activity activity) {
        // This only reflects lock and free calls made on this same instance, since the key is its
        // hashCode.
        return lockedOrientationActivities.contains(activity.hashCode());
    }

    /**
     * Check whether a given {@link Context} is still usable: it must be non-null and, if it is an
     * Activity, neither finishing nor destroyed.
     *
     * @param context Context
     * @return True if still valid, otherwise false
     */
    @SuppressLint("NewApi")
    public static boolean isValid(final Context context) {
        if(context == null) {
            return false;
        }

        if(context instanceof Activity) {
            final Activity activity = (Activity) context;

            if(activity.isFinishing()) {
                return false;
            }

            // isDestroyed needs API 17; the NewApi lint check is suppressed for it.
            if(activity.isDestroyed()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Find out if this is a release build, i.e. the "debuggable" flag is not set in the
     * application info.
     *
     * @return True if this is a release build.
     */
    public static boolean isReleaseBuild(final Context context) {
        // FLAG_DEBUGGABLE reflects android:debuggable in the manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * Locks the current activities orientation to its current position. Calling
     * {@link Activity#setRequestedOrientation(int)} with
     * {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED} will restore the
     * defined behavior in the manifest.
     *
     * @param activity used to lock the orientation to.
     */
    public static void lockScreenToCurrentOrientation(@NonNull final Activity activity) {
        // Add to "the club"
        lockedOrientationActivities.add(activity.hashCode());

        WindowManager windowManager =
            (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Rotation is measured from the natural orientation, so landscape-natural devices need
        // their own mapping. On such a device, ROTATION_0 means landscape. Square devices use the
        // portrait mapping.
        if(AndroidUtil.getNaturalOrientation(activity) ==
            Configuration.ORIENTATION_LANDSCAPE) {
            // For example, a landscape-natural device at ROTATION_90 is locked to reverse
            // portrait.
            switch(rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        } else {
            // On a portrait-natural device, ROTATION_90 locks to landscape and ROTATION_270 to
            // reverse landscape.
            switch(rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        }
    }

    /**
     * Read a raw resource text file and return it as a string.
     *
     * @param context A suitable Context
     * @param rawResourceId Resource ID of the text file (usually R.raw.whatever_file)
     * @return Contents of the file, or null if reading it fails
     */
    public static String readRawTextResource(Context context, final int rawResourceId) {
        InputStream inputStream = context.getResources().openRawResource(rawResourceId);

        BufferedReader bufferedReader = null;
        try {
            // UTF-8 is supported on every Java platform, so this catch is not reached in practice.
            // If it were, the method would return "".
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        } catch (UnsupportedEncodingException e) {

        }

        String inputLine; // Individual line read
        StringBuilder builder = new StringBuilder();
        if (bufferedReader != null) {
            try {
                // readLine strips line endings and each line gets '\n' back. So "\r\n" becomes
                // "\n", a final newline is always present, and an empty file gives "".
                while ((inputLine = bufferedReader.readLine()) != null) {
                    builder.append(inputLine);
                    builder.append('\n');
                }
            } catch (IOException e) {
                // A read failure returns null rather than partial text; the finally block still
                // closes the reader.
                return null;
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {

                }
            }
        }
        return builder.toString();
    }

    /**
     * Remove underlines from the text inside a given {@link TextView}.
     *
     * @param targetTextView {@link TextView} to remove the underlines from
     */
    public static void removeUnderlines(@NonNull final TextView targetTextView) {
        // The cast requires the TextView text to be Spannable, otherwise it throws
        // ClassCastException.
        Spannable spannableContent = (Spannable) targetTextView.getText();
        URLSpan[] spans = spannableContent.getSpans(0, spannableContent.length(), URLSpan.class);

        if (!Util.isEmpty(spans)) {

            for (URLSpan urlSpan : spans) {
                int start = spannableContent.getSpanStart(urlSpan);
                int end = spannableContent.getSpanEnd(urlSpan);
                // The old span is removed so the range carries a single URLSpan. It is re-added
                // with flags 0, not its original flags.
                spannableContent.removeSpan(urlSpan);
                spannableContent.setSpan(new AndroidUtil.URLSpanNoUnderline(urlSpan.getURL()), start,
                        end, 0);
            }
        }

        targetTextView.setText(spannableContent);
    }

    /**
     * Inserts a media entry for a local file into the external image MediaStore and sets its
     * metadata.
     *
     * @param context Context
     * @param targetFile Image file from disk to process
     * @param mimeType MIME type of the file
     * @param title Media title
     * @param description Media description, or empty to skip
     * @param dateTakenMillis Date value stored as added, taken and modified date, or -1 to skip
     * @param orientation Orientation value, or -1 to skip
     * @param location Location where the photo was taken, or null to skip
     * @return A new content Uri representing the saved item, or null if the insert failed
     * @throws FileNotFoundException If the given file doesn't exist
     */
    public static Uri saveMediaEntry(final Context context, final File targetFile,
            final String mimeType,
            final String title, final String description, final long dateTakenMillis,
            final int orientation,
            final Location location) throws FileNotFoundException {

        if (targetFile == null || !targetFile.exists()) {
            throw new FileNotFoundException();
        }

        ContentValues values = new ContentValues();
        values.put(Images.ImageColumns.TITLE, title);
        values.put(Images.ImageColumns.DISPLAY_NAME, targetFile.getName());
        if (!Util.isEmpty(description)) {
            values.put(Images.ImageColumns.DESCRIPTION, description);
        }

        // -1 or less skips the dates. Zero and above are stored in all three date columns, in
        // seconds for added and modified and in milliseconds for taken.
        if (dateTakenMillis > -1) {
            values.put(Images.ImageColumns.DATE_ADDED, dateTakenMillis / 1000);
            values.put(Images.ImageColumns.DATE_TAKEN, dateTakenMillis);
            values.put(Images.ImageColumns.DATE_MODIFIED, dateTakenMillis / 1000);
        }

        values.put(Images.ImageColumns.MIME_TYPE, mimeType);
        if (orientation > -1) {
            values.put(Images.ImageColumns.ORIENTATION, orientation);
        }

        File parentFile = targetFile.getParentFile();
        String path = parentFile.toString().toLowerCase(new Locale("en-US"));
        String name = parentFile.getName().toLowerCase(new Locale("en-US"));
        // BUCKET_ID is the hashCode of the lowercased parent path, so files in the same folder
        // share one bucket.
        values.put(Images.ImageColumns.BUCKET_ID, path.hashCode());
        values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        values.put(Images.ImageColumns.SIZE, targetFile.length());

        if (location != null) {
            values.put(Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(Images.ImageColumns.LONGITUDE, location.getLongitude());
        }

        // Copy the taken file path to media DB
        values.put(MediaStore.MediaColumns.DATA, targetFile.getPath());

        ContentResolver cr = context.getContentResolver();
        Uri requestedUri = null;

        try {
            // Any exception from the insert is logged and null is returned, so callers must handle
            // a null Uri.
            requestedUri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            if (Log.sLogLevel <= 6) {
                Log.e("AndroidUtil", "Error saving media file", e);
            }
        }

        return requestedUri;
    }

    /**
     * Sets the drawable background on a view, using the API level 16 method.
     *
     * @param view The view to set the background on
     * @param bg The background
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable bg) {
        // TargetApi only silences the lint check; the call itself needs API 16.
        view.setBackground(bg);
    }

    /**
     * Get a suitably tinted/colored drawable.
     *
     * @param ctx Calling context
     * @param drawableResId Resource of the drawable to tint
     * @param colorResId Color to tint the drawable to
     * @param mode Tint mode to use.
     * @return Drawable tinted by resource, or null if given drawable not found.
     */
    @Nullable
    public static Drawable getColoredDrawableCopy(@NonNull final Context ctx,
                                                  @DrawableRes final int drawableResId,
                                                  @ColorRes final int colorResId,
                                                  PorterDuff.Mode mode) {
        // getDrawable throws Resources.NotFoundException for an unknown id; a null result skips
        // the tint.
        Drawable drawable = ctx.getResources().getDrawable(drawableResId, ctx.getTheme());

        if(drawable != null) {
            // Mutate so the color filter does not affect other users of the same drawable state
            drawable.mutate().setColorFilter(ContextCompat.getColor(ctx, colorResId), mode);
        }

        return drawable;
    }


    /**
     * Get the default display metrics
     * on this context.
     *
     * @param context Calling context to access display metrics from.
     * @param metrics DisplayMetrics object to set pixel width, height, and current density.
     */
    public static void getDefaultDisplayMetrics(final Context context,
                                                DisplayMetrics metrics) {
        // When context is non-null, metrics must be non-null too. A null context leaves metrics
        // unchanged and only logs.
        if(context != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            metrics.widthPixels = displayMetrics.widthPixels;
            metrics.heightPixels = displayMetrics.heightPixels;
            metrics.density = displayMetrics.density;
            metrics.densityDpi = displayMetrics.densityDpi;
            metrics.scaledDensity = displayMetrics.scaledDensity;
            metrics.xdpi = displayMetrics.xdpi;
            metrics.ydpi = displayMetrics.ydpi;
        } else {
            Log.e("AndroidUtil", "getDefaultDisplayMetrics null context");
        }
    }

    /**
     * Get the size of the content view of an activity, cached per orientation. If the size is
     * not known yet, it is reported after the next global layout.
     *
     * @param activity Activity to query content view size from.
     * @param sizeListener Listener receiving the size.
     */
    public static void getContentViewSize(final Activity activity,
            final IContentViewSizeListener sizeListener) {
        // Check if we're in landscape mode
        boolean isLandscape =
            activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Already calculated / cached; return
        if(isLandscape && landscapeViewSize != null) {
            // The cached Point itself is handed out, not a copy.
            sizeListener.onContentViewSizeReady(landscapeViewSize);
            return;
        } else if(!isLandscape && portraitViewSize != null) {
            sizeListener.onContentViewSizeReady(portraitViewSize);
            return;
        }

        // If not then get and attempt to cache; also notify caller
        final Point sz = new Point();
        getContentViewSize(activity, sz);

        // A zero dimension means layout has not happened yet, so measuring is deferred to the next
        // global layout.
        if (sz.x <= 0 || sz.y <= 0) {
            // Perhaps the window size is not ready yet?
            final View contentView = activity.getWindow().findViewById(android.R.id.content);
            // The size is cached under the orientation seen at request time, even if the device
            // rotates before layout.
            final boolean isLandscapeCopy = isLandscape;
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // The listener removes itself first, so it reports only once.
                // removeOnGlobalLayoutListener needs API 16.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // Remove listener
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Calculate size
                    getContentViewSize(activity, sz);

                    // Cache and report
                    if(isLandscapeCopy) {
                        // Whatever this layout yields is cached and reported, without a second
                        // zero check.
                        landscapeViewSize = sz;
                    } else {
                        portraitViewSize = sz;
                    }

                    sizeListener.onContentViewSizeReady(sz);
                }
            });
        } else {
            // A non-zero size is cached and reported at once, with no listener.
            if(isLandscape) {
                landscapeViewSize = sz;
            } else {
                portraitViewSize = sz;
            }

            sizeListener.onContentViewSizeReady(sz);
        }
    }
}
