/*
 * Base for deep-link handlers. A subclass reads the intent given at construction to pick a
 * TargetTab, and later performs the jump in goToTargetPage using the shared helpers here for path
 * segments, channel pages, live schedules and cards. The constructor marks the processor as
 * notification-triggered when the intent action is one of two notification or reminder actions.
 * Subclasses pass that flag on when launching content.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.ChannelContentFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.LiveScheduleFragment;
import com.yahoo.mobile.common.util.DeepLinkUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class DeeplinkProcessor {
    /**
     * Tab id sentinels; CustomSchemeProcessor uses DEFAULT for the index host and NONE for
     * unmapped hosts.
     */
    public static final int DEFAULT = -1;
    public static final int NONE = -2;

    public static final int DEEP_LINK_DATA_SIZE = 2;
    /**
     * Path segment positions for getFromIntentData: 0 is the link part and 1 the UUID part.
     */
    public static final int DEEP_LINK_INDEX_LINK = 0;
    public static final int DEEP_LINK_INDEX_UUID = 1;

    public static final int TRIGGER_BY_DEFAULT = 0;
    public static final int TRIGGER_BY_NOTIFICATION = 1;

    /**
     * Source-retained marker annotations for tab ids and trigger values; they add no runtime
     * check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tab {}
    @Retention(RetentionPolicy.SOURCE)
    public @interface TriggerBy {}


    public final Intent intent;
    /**
     * Public and non-final, so it can be changed after construction; it starts at
     * TRIGGER_BY_DEFAULT.
     */
    public int triggerBy = TRIGGER_BY_DEFAULT;

    public DeeplinkProcessor(Intent intent) {
        this.intent = intent;

        final String action = intent.getAction();
        if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION".equals(action)
                || "com.yahoo.mobile.common.util.ACTION_REMINDER".equals(action)) {
            triggerBy = TRIGGER_BY_NOTIFICATION;
        }
    }

    /**
     * Returns the path segment at the given index, or an empty string when the intent has no data
     * or too few segments, so callers compare against empty rather than null. For example,
     * segments [a, b] give b for index 1 and an empty string for index 2.
     */
    @NonNull
    public String getFromIntentData(int fromWhat) {
        String retVal = "";

        Uri data = intent.getData();
        if (data != null) {
            List<String> segments = data.getPathSegments();
            if (segments != null && segments.size() > fromWhat) {
                retVal = segments.get(fromWhat);
            }
        }

        return retVal;
    }

    /**
     * Get {@link TargetTab} from {@link #intent}
     */
    public abstract TargetTab getTargetTab();

    /**
     * Go to target page of this deeplink.
     * <br/>
     *
     * @return Whether the deeplink jump is successful.
     */
    public abstract boolean goToTargetPage(FragmentActivity activity);

    /**
     * Fails only when the activity is not a MainActivityController; otherwise it delegates to
     * ChannelContentFragment.launch and reports success.
     */
    public boolean launchChannelPage(FragmentActivity activity, String uuid) {
        boolean jumpSuccessful = true;

        if (activity instanceof MainActivityController) {
            ChannelContentFragment.launch(
                activity.getSupportFragmentManager(),
                (MainActivityController) activity,
                uuid
            );
        } else {
            jumpSuccessful = false;
        }

        return jumpSuccessful;
    }

    /**
     * Adds a LiveScheduleFragment, with its action bar on and the given title, to the activity's
     * container, using slide animations and a back stack entry so Back removes it. It fails when
     * the activity is not a MainActivityController, when the title is null, or when commit throws
     * IllegalStateException, as FragmentTransaction does after the activity has saved its state.
     */
    public boolean launchLiveSchedulePage(FragmentActivity activity, final String collectionId, final String title) {
        boolean jumpSuccessful = true;

        if (activity instanceof MainActivityController) {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null && title != null) {
                LiveScheduleFragment fragment = new LiveScheduleFragment.ArgsBuilder()
                                        .collectionId(collectionId)
                                        .enableActionBar(true)
                                        .actionTitle(title)
                                        .build();

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(
                    R.anim.slide_left_in,
                    R.anim.slide_right_out,
                    R.anim.slide_left_in,
                    R.anim.slide_right_out
                );

                try {
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.add(((MainActivityController) activity).getContainerID(),
                                            fragment, getTAG());
                    fragmentTransaction.commit();
                } catch (IllegalStateException e) {
                    jumpSuccessful = false;
                }
            } else {
                jumpSuccessful = false;
            }
        } else {
            jumpSuccessful = false;
        }

        return jumpSuccessful;
    }

    /**
     * Performs no navigation and always reports success; for the weather host,
     * CustomSchemeProcessor's TargetTab carries the target.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean launchWeatherDetail() {
        return true;
    }

    /**
     * Both card launchers delegate to DeepLinkUtils and return its result unchanged.
     */
    public boolean launchYoucard(FragmentActivity activity, String youcardId) {
        return DeepLinkUtils.launchYoucard(activity, youcardId);
    }

    public boolean launchYoucardList(FragmentActivity activity, String channelId) {
        return DeepLinkUtils.launchYoucardList(activity, channelId);
    }

    /**
     * Immutable pair of a tab id and optional arguments, where args may be null.
     */
    public static class TargetTab {
        @Tab private final int id;
        private final Bundle args;

        public TargetTab(@Tab int id, Bundle args) {
            this.id = id;
            this.args = args;
        }

        public Bundle getArgs() {
            return args;
        }

        @Tab
        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            return "TargetTab{" +
                    "id=" + id +
                    ", args=" + args +
                    '}';
        }
    }

    /**
     * Tag that launchLiveSchedulePage gives the fragment it adds.
     */
    public abstract String getTAG();
}
