/*
 * Picks at most one start-up dialog to show, in a fixed priority: enable notifications, then
 * subscribe to topics, then smart rating. Eligibility comes from flags and timestamps in the
 * shared store, with all times in epoch seconds. Showing a higher-priority dialog pushes the lower
 * ones back by a day. A single instance keeps its context in a static field that the other methods
 * read, so getInstance must run before launchDialog. setNotificationLastTimestamp restarts the
 * notification wait and moves it to the longer interval.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seven.news.R;
import com.yahoo.mobile.client.android.newsabu.fragment.YahooDialogFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.YahooNotificationDialogFragment;
import com.yahoo.mobile.common.store.SharedStore;

import java.util.ArrayList;
import java.util.Arrays;

public class DialogControlManager {

  public static final int TYPE_LAUNCH_NONE = 0;
  public static final int TYPE_SMART_RATING = 1;
  public static final int TYPE_TOPIC_SUBSCRIBE = 2;
  public static final int TYPE_NOTIFICATION = 3;

  public static final int DIALOG_SMART_RATING_ID = 0;
  public static final int DIALOG_SUBSCRIBE_CATEGORY_ID = 1;
  public static final int DIALOG_NOTIFICATION_ENABLE_ID = 2;

  public static final String KEY_NOTIFICATION_INTERVAL_INDEX = "key_notification_interval_index";
  /**
   * Indexed by the stored interval index; setNotificationLastTimestamp caps that index at
   * NOTIFICATION_INDEX_OK, so lookups stay within these two entries.
   */
  public static final long[] INTERVALS = new long[] {
      604800,// 7 days
      1814400 // 21 days
  };

  public static final int NOTIFICATION_INDEX_CANCEL = 0;
  public static final int NOTIFICATION_INDEX_OK = 1;

  /**
   * Shared by all instances: each constructor call overwrites it, and launchDialog and
   * postponeSmartRating read it.
   */
  public static Context context;

  public static DialogControlManager instance;

  public DialogControlManager(Context context) {
    DialogControlManager.context = context;
  }

  /**
   * Creates the instance lazily; once it exists, the context passed on later calls is ignored.
   */
  public static DialogControlManager getInstance(Context context) {
    if (instance == null) {
      instance = new DialogControlManager(context);
    }
    return instance;
  }

  /**
   * Defers the rating prompt only when it is currently due; a prompt that isn't due keeps its own
   * schedule.
   */
  public final void postponeSmartRating(long seconds) {
    if (SmartRatingManager.getInstance(context).shouldShow()) {
      SmartRatingManager.getInstance(context).postpone(seconds);
    }
  }

  /**
   * True only when all three hold: the stored dialog version is below 3060, the
   * IsAppOpenedForStream flag is stored as false (a missing flag reads as true and blocks the
   * dialog), and the postponed launch time has already passed.
   */
  public final boolean shouldShowTopicSubscribe() {
    SharedStore store = SharedStore.getInstance();
    return 3060 > store
        .getInt("key_category_subscribe_dialog_version", 0)
        && !store.getBoolean("IsAppOpenedForStream", true)
        && store.getLong("key_category_subscribe_dialog_postpone_launch_time", 0L) < System
        .currentTimeMillis() / 1000;
  }

  /**
   * Checks the dialog tags in enum order and returns the type of the first fragment that is added
   * and neither detached nor being removed, else TYPE_LAUNCH_NONE.
   */
  public int getShowingDialogType(FragmentManager manager) {
    for (int i = 0; i < DialogItem.values().length; i++) {
      DialogItem item = DialogItem.values()[i];
      Fragment fragment = manager.findFragmentByTag(item.tag);
      if (fragment != null && fragment.isAdded() && !fragment.isDetached() &&
          !fragment.isRemoving()) {
        return item.type;
      }
    }
    return TYPE_LAUNCH_NONE;
  }

  public int launchDialog(FragmentManager manager) {
    SharedStore store = SharedStore.getInstance();

    int notificationIntervalIndex = store.getInt(KEY_NOTIFICATION_INTERVAL_INDEX,
        NOTIFICATION_INDEX_CANCEL);
    long lastShowTimeStamp = store.getLong(
        "key_notification_popup_last_show", 0);
    // The first call stores now as the last show time, so diff is 0 and the notification dialog
    // waits a full interval after the first launch.
    if (lastShowTimeStamp == 0) {
      lastShowTimeStamp = System.currentTimeMillis() / 1000;
      store.setLong("key_notification_popup_last_show",
          lastShowTimeStamp);
    }
    // Clamped to zero so that a clock set backwards can't give a negative gap.
    long diff = Math.max(0, System.currentTimeMillis() / 1000 - lastShowTimeStamp);

    // Example: with index 0 and a last show at 1000, the dialog qualifies once now passes 605800,
    // provided system notifications are off and the stream flag is stored as false.
    boolean hasNotificationDialogOrShown = (!NotificationManagerCompat.from(context)
        .areNotificationsEnabled() && !store
        .getBoolean("IsAppOpenedForStream", true)) && (diff > INTERVALS[notificationIntervalIndex]);
    if (hasNotificationDialogOrShown) {
      Resources resources = context.getResources();
      DialogItem item = DialogItem.NOTIFICATION_ENABLE;
      String[] dialogOptions = resources.getStringArray(item.options);
      DialogFragment dialog = YahooNotificationDialogFragment.getInstance(
          item.id, context.getString(item.title), new ArrayList<String>(
              Arrays.asList(dialogOptions)));
      // show can throw IllegalStateException, for instance after the host has saved its state; the
      // exception is printed and the dialog type is still returned.
      try {
        dialog.show(manager, item.tag);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      // Sets the topic dialog's launch time to one day from now so it doesn't follow the
      // notification prompt straight away.
      if (shouldShowTopicSubscribe()) {
        SharedStore.getInstance().setLong(
            "key_category_subscribe_dialog_postpone_launch_time",
            System.currentTimeMillis() / 1000 + 86400);
      }
      postponeSmartRating(86400);
      return TYPE_NOTIFICATION;

    } else if (shouldShowTopicSubscribe()) {
      DialogItem item = DialogItem.TOPIC_SUBSCRIBE;
      DialogFragment dialogFragment = YahooDialogFragment.getInstance(
          item.id,
          item.drawable,
          context.getString(item.title),
          context.getString(item.desc),
          context.getResources().getStringArray(item.options));
      try {
        dialogFragment.show(manager, item.tag);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      postponeSmartRating(86400);
      return TYPE_TOPIC_SUBSCRIBE;
    } else if (SmartRatingManager.getInstance(context).shouldShow()) {
      DialogItem item = DialogItem.SMART_RATING;
      YahooDialogFragment dialog = YahooDialogFragment.getInstance(item.id,
          item.drawable, context.getString(item.title), context.getString(
          item.desc), context.getResources().getStringArray(item.options));
      try {
        SmartRatingManager.getInstance(context).show(manager, dialog, item.tag);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      return TYPE_SMART_RATING;
    }
    return TYPE_LAUNCH_NONE;
  }

  /**
   * Restarts the notification wait from now and steps the interval index from 0 to 1. At 1 it
   * stays, so every later prompt uses the longer interval.
   */
  public void setNotificationLastTimestamp() {

    SharedStore store = SharedStore.getInstance();
    store.setLong("key_notification_popup_last_show",
        System.currentTimeMillis() / 1000);
    int index = store.getInt(KEY_NOTIFICATION_INTERVAL_INDEX, NOTIFICATION_INDEX_CANCEL);
    if (index < NOTIFICATION_INDEX_OK) {
      store.setInt(KEY_NOTIFICATION_INTERVAL_INDEX, index + 1);
    }
  }

  /**
   * Describes each dialog: the id passed to the fragment, the type launchDialog returns, the
   * fragment tag, and resource ids for title, message, header image and button labels.
   */
  public enum DialogItem {

    /** Smart rating */
    SMART_RATING(
        DIALOG_SMART_RATING_ID,
        TYPE_SMART_RATING,
        "smart_rating_dialog",
        R.string.smart_rating_dialog_title,
        R.string.smart_rating_dialog_msg,
        R.drawable.dialog_upper_news,
        R.array.smartRatingDialogOption),
    /** Subscribe categories */
    TOPIC_SUBSCRIBE(
        DIALOG_SUBSCRIBE_CATEGORY_ID,
        TYPE_TOPIC_SUBSCRIBE,
        "subscribe_category_dialog",
        R.string.category_subscribe_popup_title,
        R.string.category_subscribe_popup_content,
        R.drawable.dialog_upper_category_subscribe,
        R.array.categorySubscribeDialogOption), /** Enable Notification */
    /**
     * The notification dialog reads only the title and options, so its message and image ids are
     * 0.
     */
    NOTIFICATION_ENABLE(
        DIALOG_NOTIFICATION_ENABLE_ID,
        TYPE_NOTIFICATION,
        "notification_dialog",
        R.string.notification_dialog_title,
        0,
        0,
        R.array.enableNotificationDialogOption);

    public int id;
    public int type;
    public String tag;
    @StringRes
    public int title;
    @StringRes
    public int desc;
    @DrawableRes
    public int drawable;
    @ArrayRes
    public int options;

    DialogItem(
        int id, int type, String tag, @StringRes int title, @StringRes int desc,
        @DrawableRes int drawable,
        @ArrayRes int options) {
      this.id = id;
      this.type = type;
      this.tag = tag;
      this.title = title;
      this.desc = desc;
      this.drawable = drawable;
      this.options = options;

    }
  }
}
