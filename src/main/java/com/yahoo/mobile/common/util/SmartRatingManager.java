/*
 * Decides from two SharedStore values, the answer type and the next allowed time in epoch seconds,
 * whether the rating prompt may appear. The first shouldShow call only schedules the prompt.
 * Showing it or a dismissal moves the time forward, and a rate or feedback answer stops it for
 * good.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.yahoo.mobile.common.store.SharedStore;

/**
 * When to ask the user to rate the app. The prompt waits until some days after the first
 * launch; once answered with "rate" (1) or "feedback" (2) it never comes back, a dismissal (3)
 * puts it off, and other dialogs can postpone it.
 */
public class SmartRatingManager {
    public static final String KEY_RATING_TYPE = "key_smart_rating_type";
    public static final String KEY_NEXT_SHOW_TIME = "key_smart_rating_next_show_time";
    public static final int RATING_TYPE_NONE = 0;
    public static final int RATING_TYPE_RATED = 1;
    public static final int RATING_TYPE_FEEDBACK = 2;
    public static final int RATING_TYPE_CANCELED = 3;
    /**
     * 3 days in seconds (259200); CANCEL_DELAY_SECONDS below is 30 days (2592000).
     */
    public static final long FIRST_DELAY_SECONDS = 3 * 86400;
    public static final long CANCEL_DELAY_SECONDS = 30 * 86400;
    public static final String FEEDBACK_MAIL = "feedback@localhost";

    private static SmartRatingManager instance;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized SmartRatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmartRatingManager();
        }
        return instance;
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public boolean shouldShow() {
        SharedStore store = SharedStore.getInstance();
        int type = store.getInt(KEY_RATING_TYPE, RATING_TYPE_NONE);
        if (type == RATING_TYPE_RATED || type == RATING_TYPE_FEEDBACK) {
            return false;
        }
        long next = store.getLong(KEY_NEXT_SHOW_TIME, 0L);
        // 0 is the stored default, meaning no time has been saved yet.
        if (next == 0L) {
            // First check: the prompt waits some days from now.
            store.setLong(KEY_NEXT_SHOW_TIME, nowSeconds() + FIRST_DELAY_SECONDS);
            return false;
        }
        // Example: a first check at time t stores t+259200, so calls before that return false and
        // any later one true, until show or a dismissal moves the time again.
        return nowSeconds() >= next;
    }

    /** Puts the prompt off for seconds from now. */
    public void postpone(long seconds) {
        SharedStore.getInstance().setLong(KEY_NEXT_SHOW_TIME, nowSeconds() + seconds);
    }

    public void show(FragmentManager manager, DialogFragment dialog, String tag) {
        dialog.show(manager, tag);
        // Postponing as soon as the dialog opens keeps it away for 30 days even if the user never
        // answers.
        postpone(CANCEL_DELAY_SECONDS);
    }

    public void setRatingType(int type) {
        SharedStore.getInstance().setInt(KEY_RATING_TYPE, type);
        // Only a dismissal postpones; rate and feedback answers are stopped by the type check in
        // shouldShow instead.
        if (type == RATING_TYPE_CANCELED) {
            postpone(CANCEL_DELAY_SECONDS);
        }
    }

    public static void launchRatingPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendFeedBack(Context context) {
        // Opens a mail app addressed to FEEDBACK_MAIL, with the package name in the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
