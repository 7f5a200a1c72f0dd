package com.quatador.mobile.platform.phoenix.delight;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * Builds the intent that opens the delight screen for an event. The screen is whatever activity
 * of the app handles {@link #ACTION_SHOW_DELIGHT}; without one there is nothing to show and
 * {@link #build} returns null.
 */
public class DelightIntentBuilder {
    public static final String ACTION_SHOW_DELIGHT = "com.quatador.mobile.platform.phoenix.delight.SHOW_DELIGHT";
    public static final String EXTRA_DELIGHT_EVENT = "delight_event";

    @Nullable
    public Intent build(Context context, DelightEvent event) {
        Intent intent = new Intent(ACTION_SHOW_DELIGHT)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_DELIGHT_EVENT, event.toString());
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
