/*
 * Drives the ad feedback flow for sponsored ads, from the first menu to the thank-you or failure
 * message. The submitFeedback overloads parse the ad unit's feedback setup into a config URL and a
 * beacon URL and wrap them in an AdFeedback. They then either open the bottom-sheet menu through
 * showFeedbackMenu or go straight to the positive or negative handlers. Each handler fires a
 * beacon through AdFeedback, logs a tracking event, and shows its result as a FujiSuperToast when
 * the config asks for toast style, or otherwise as a bottom-anchored AlertDialog that dismisses
 * itself. Negative options need the config response, so waitForConfig polls on the shared handler
 * until the options arrive or time runs out, and then calls showNegativeOptions. Shared state is
 * the context, the nullable config, the feature flags, menuItems and a weakly held listener that
 * is told when feedback completes or the ad should be hidden.
 */
package com.quatador.mobile.ads.sponsoredmoments.adfeedback;

import app.strings.StringHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.DialogDismissRunnable;
import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import ads.ui.clicks.ActionClickListener;
import ads.ui.clicks.DelegatingClickListener;
import ads.ui.clicks.DialogActionClickListener;
import clicks.DialogOnlyClickListener;
import ads.ui.clicks.FeedbackClickListener;
import clicks.FeedbackDialogClickListener;
import clicks.FeedbackDismissClickListener;
import clicks.FeedbackOptionClickListener;
import clicks.LayoutDismissListener;
import clicks.NegativeOptionClickListener;
import ads.ui.clicks.ReminderClickListener;
import clicks.ThanksDismissListener;

import com.flurry.android.internal.YahooNativeAdUnit;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quatador.mobile.ads.sponsoredmoments.R;
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil;
import com.quatador.mobile.ads.sponsoredmoments.models.AdViewTag;
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd;
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils;
import com.quatador.mobile.analytics.Config;
import com.yahoo.mobile.client.share.util.AndroidUtil;
import com.yahoo.widget.FujiSuperToast;
import com.yahoo.widget.FujiSuperToastBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One manager serves one screen's context. In toast mode that context is cast to Activity in
 * submitFeedback and destroy, so it must be an Activity there.
 */
public class AdFeedbackManager {

    /**
     * Delay in milliseconds between waitForConfig polls. Against the 10000 ms timeout, about 100
     * polls run before the wait gives up.
     */
    public static final int ADFEEDBACK_FLOW_MILLIS = 100;
    /**
     * Longest time in milliseconds that waitForConfig polls before it gives up on the options.
     */
    public static final int ADFEEDBACK_CONFIG_TIMEOUT_MILLIS = 10000;
    /**
     * Every use checks both the reference and get() for null, because no listener may have been
     * set, or the listener may already have been collected.
     */
    public WeakReference<IAdFeedbackListener> listenerRef;
    /**
     * May be null. Then dark mode follows only the system night setting, toast and Fuji styles are
     * off, negative options are skipped, dialogs dismiss after 7000 ms, and the menu falls back to
     * the flags below.
     */
    public AdFeedbackConfig config;
    /**
     * Used to inflate views, read resources and build beacon user agents. showNegativeOptions and
     * showFeedbackMenu check it with MiscUtils.isValidActivityForDialog before building a bottom
     * sheet.
     */
    public Context context;
    /**
     * Flags read by showFeedbackMenu only in its legacy branch, where each one reveals one extra
     * row. goAdFreeEnabled also adds a button to the thanks toast in showThanksReview.
     */
    public boolean advertiseEnabled;
    public boolean goAdFreeEnabled;
    /**
     * Adds the icon to the go-ad-free row, and on its own is enough to reveal that row even when
     * goAdFreeEnabled is false.
     */
    public boolean goAdFreeIconEnabled;
    /**
     * Picks the large-card layout the same way FB_MENU_V2 does, but FB_MENU_HEADER still takes
     * precedence when both apply.
     */
    public boolean forceMenuV2;
    public boolean goPremiumEnabled;
    /**
     * Optional rows supplied by the caller. When non-empty, they force the custom-row branch of
     * showFeedbackMenu whatever the menu version is. Non-empty menu items from the config
     * overwrite this field, and the field stays overwritten for later menus.
     */
    public List<AdFeedbackMenuItem> menuItems;
    public AdFeedbackMenuVersion menuVersion = AdFeedbackMenuVersion.FB_MENU_V1;

    /**
     * Built on the constructing thread's looper, so the manager must be created on a thread that
     * has one. waitForConfig clears every callback on this handler when it stops, so nothing else
     * should rely on posting here.
     */
    public Handler handler = new Handler();
    public boolean configRequested = false;

    /**
     * Leaves every feature flag off. menuVersion keeps its FB_MENU_V1 default and
     * goAdFreeIconEnabled keeps false.
     */
    public AdFeedbackManager(Context context) {
        this.context = context;
        this.advertiseEnabled = false;
        this.goAdFreeEnabled = false;
        this.forceMenuV2 = false;
        this.goPremiumEnabled = false;
    }

    /**
     * Same as the next constructor, with the go-ad-free icon turned off.
     */
    public AdFeedbackManager(Context context, boolean advertiseEnabled, boolean goAdFreeEnabled,
                             boolean forceMenuV2, boolean goPremiumEnabled) {
        this.context = context;
        this.advertiseEnabled = advertiseEnabled;
        this.goAdFreeEnabled = goAdFreeEnabled;
        this.forceMenuV2 = forceMenuV2;
        this.goPremiumEnabled = goPremiumEnabled;
        this.menuVersion = AdFeedbackMenuVersion.FB_MENU_V1;
        this.goAdFreeIconEnabled = false;
    }

    public AdFeedbackManager(Context context, boolean advertiseEnabled, boolean goAdFreeEnabled,
                             boolean forceMenuV2, boolean goPremiumEnabled, boolean goAdFreeIconEnabled) {
        this.context = context;
        this.advertiseEnabled = advertiseEnabled;
        this.goAdFreeEnabled = goAdFreeEnabled;
        this.forceMenuV2 = forceMenuV2;
        this.goPremiumEnabled = goPremiumEnabled;
        this.menuVersion = AdFeedbackMenuVersion.FB_MENU_V1;
        this.goAdFreeIconEnabled = goAdFreeIconEnabled;
    }

    /**
     * The only constructor that takes the menu version; the others fix it at FB_MENU_V1.
     */
    public AdFeedbackManager(Context context, boolean advertiseEnabled, boolean goAdFreeEnabled,
                             boolean forceMenuV2, boolean goPremiumEnabled,
                             AdFeedbackMenuVersion menuVersion, boolean goAdFreeIconEnabled) {
        this.context = context;
        this.advertiseEnabled = advertiseEnabled;
        this.goAdFreeEnabled = goAdFreeEnabled;
        this.forceMenuV2 = forceMenuV2;
        this.goPremiumEnabled = goPremiumEnabled;
        this.goAdFreeIconEnabled = goAdFreeIconEnabled;
        this.menuVersion = menuVersion;
    }

    /**
     * Style checks read config each time they run, so a new config affects dialogs shown
     * afterwards but not ones already on screen.
     */
    public void setAdFeedbackConfig(AdFeedbackConfig config) {
        this.config = config;
    }

    /**
     * Replaces any earlier listener. Only a weak reference is held, so the caller must keep its
     * own strong reference or the callbacks silently stop.
     */
    public void setAdFeedbackListener(IAdFeedbackListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * In this class, onAdFeedbackComplete runs after a submitted option's beacon succeeds.
     * onAdFeedbackAdHide runs on negative feedback, on the custom-UI options path and when the
     * give-feedback thanks dialog times out.
     */
    public interface IAdFeedbackListener {
        void onAdFeedbackComplete();

        void onAdFeedbackAdHide();

        void onAdvertiseWithUs();

        void onGoAdFree();

        void onGoPremium();
    }

    /**
     * Taken from the config's menu config and handed, with the row's menuId, to the click listener
     * of each custom menu row.
     */
    public interface IAdFeedbackMenuListener {
        void onAdFeedbackMenuItemClicked(Context context, String menuId);
    }

    /**
     * The view should be attached, so that it has the window token the keyboard is hidden from.
     */
    public final void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Polls until the negative feedback options of the config request are available
    public final boolean waitForConfig(AdFeedback adFeedback, long startWaitTime) {
        // Reschedules itself every ADFEEDBACK_FLOW_MILLIS ms on the manager's handler until the
        // config map has at least one key. Once ADFEEDBACK_CONFIG_TIMEOUT_MILLIS have passed with
        // the map still empty (the request failed or listed no options), it stops polling, and
        // showNegativeOptions shows the generic failure.
        Map options = adFeedback.getAdFeedbackConfigNegativeMap();
        // A non-empty key set is the only sign used here that the config response has arrived.
        List keyList = new ArrayList<>(options.keySet());
        // Example: polling starts at t=0 and runs at 100, 200 ms and onward. If the map is still
        // empty at 10000 ms, the second test holds and the wait ends with the empty map.
        if (keyList.size() > 0 || System.currentTimeMillis() - startWaitTime >= ADFEEDBACK_CONFIG_TIMEOUT_MILLIS) {
            // Removes any poll still pending, so a queued poll cannot call showNegativeOptions a
            // second time.
            handler.removeCallbacksAndMessages(null);
            long totalWaitTime = System.currentTimeMillis() - startWaitTime;
            Log.d("AdFeedbackManager", "Config Options wait: " + (totalWaitTime));
            showNegativeOptions(adFeedback);
        } else {
            // The lambda passes on the first start time, so the timeout measures the whole wait
            // and not a single poll.
            handler.postDelayed(() -> waitForConfig(adFeedback, startWaitTime), ADFEEDBACK_FLOW_MILLIS);
        }
        // True when options were present on this call; false means another poll has been
        // scheduled, or the wait has timed out.
        return keyList.size() > 0;
    }

    /**
     * In toast mode, any toast already on screen is dismissed first so the failure replaces it.
     * Otherwise the failure layout is shown in an auto-dismissing dialog.
     */
    public final void showGenericFailure() {
        if (isFujiToast()) {
            FujiSuperToast fst = FujiSuperToast.getInstance();
            fst.dismiss();
            new FujiSuperToastBuilder(this.context)
                    .setMessage(this.context.getString(R.string.fb_ad_generic_failure_message))
                    .setIsDarkMode(isDarkMode())
                    .setIcon(AndroidUtil.getColoredDrawableCopy(this.context, R.drawable.fuji_exclamation_alt, R.color.white))
                    .setTextGravity(Gravity.START)
                    .setToastStyle(FujiSuperToast.ATTENTION)
                    .setDuration(FujiSuperToast.LENGTH_LONG_MS)
                    .show();
        } else {
            showLayoutDialog(R.layout.fb_r_generic_failure);
        }
    }

    /**
     * The chosen option and note go into the "fdb_submit" beacon. If anything throws, a generic
     * failure is shown and the method returns, so neither the thanks nor onAdFeedbackComplete
     * happens.
     */
    public final void onFeedbackSubmitted(AdFeedback adFeedback, Integer opt, String note) {
        try {
            String url = adFeedback.preapareFeedbackBeaconUrl(context);
            // The bucket id is null when no feedback config has been received yet.
            adFeedback.fireFeedbackBeacon(AdFeedbackUtils.replaceAdFeedbackMacro(url,
                    "fdb_submit", opt, note, adFeedback.getFeedbackConfig() != null ?
                            adFeedback.getFeedbackConfig().bucketId : null),
                    MiscUtils.getUserAgentString(context));
        } catch (Exception e) {
            Log.d("AdFeedbackManager", "Failed to fire beacon " + e);
            showGenericFailure();
            return;
        }
        // Reached only once the beacon call has returned without throwing, so a thank-you never
        // follows a failed beacon.
        showThanksReview();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAdFeedbackComplete();
        }
    }

    /**
     * Call this when the screen's Activity goes away in toast mode, so its toasts are detached.
     * The context must be an Activity here, or the cast throws ClassCastException.
     */
    public void destroy() {
        if (isFujiToast()) {
            FujiSuperToast.getInstance().detachToastsFromActivity((Activity) context);
        }
    }

    /**
     * Skips the dismiss when the dialog sits on an Activity that is finishing or destroyed. Any
     * other base context goes straight to dismissWithTryCatch.
     */
    public void dismissWithCheck(AlertDialog dlg) {
        if (dlg != null && dlg.isShowing()) {
            Activity activity;
            // Unwraps one ContextWrapper level. A dialog context that is not a ContextWrapper
            // would throw ClassCastException at this cast.
            Context context = ((ContextWrapper) dlg.getContext()).getBaseContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dismissWithTryCatch(dlg);
                }
            } else {
                dismissWithTryCatch(dlg);
            }
        }
    }

    /**
     * Final guard: any exception from dismiss is logged and swallowed, so a timed-out dismiss
     * cannot crash the app.
     */
    public void dismissWithTryCatch(AlertDialog dlg) {
        try {
            dlg.dismiss();
        } catch (Exception e) {
            Log.e("AdFeedbackManager", "Cannot dismiss dialog when Activity is exited. " +
                    "Likely caused by configuration change while dialog was active");
        }
    }

    /**
     * Runs in order: positive beacon, then tracking event, then thanks. A beacon failure shows the
     * generic failure and skips both the event and the thanks.
     */
    public final void showPositiveThanks(AdFeedback adFeedback) {
        try {
            String url = adFeedback.preapareFeedbackBeaconUrl(context);
            adFeedback.fireFeedbackBeacon(AdFeedbackUtils.replaceAdFeedbackMacro(url,
                    "fdb_submit", adFeedback.SUBO_POSITIVE, adFeedback.getFeedbackConfig() != null ?
                            adFeedback.getFeedbackConfig().bucketId : null),
                    MiscUtils.getUserAgentString(context));
        } catch (Exception e) {
            Log.d("AdFeedbackManager", "Failed to fire beacon " + e);
            showGenericFailure();
            return;
        }
        HashMap<String, Object> args = new HashMap<>();
        StringHelper.putFeedbackFields(adFeedback, args, "ad_id", "adUnitString");
        adFeedback.logSMAdFeedbackEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_POSITIVE, Config.EventTrigger.TAP, args);

        if (isFujiToast()) {
            new FujiSuperToastBuilder(this.context)
                    .setMessage(this.context.getString(R.string.fb_ad_feedback_thanks))
                    .setIsDarkMode(isDarkMode())
                    .setIcon(AndroidUtil.getColoredDrawableCopy(this.context, R.drawable.fuji_checkmark, R.color.white))
                    .setTextGravity(Gravity.START)
                    .setToastStyle(FujiSuperToast.SUCCESS)
                    .setDuration(FujiSuperToast.LENGTH_LONG_MS)
                    .show();
        } else {
            showLayoutDialog(R.layout.fb_r_thanks);
        }
    }

    /**
     * The hide callback runs before the beacon, so the ad is hidden even when the beacon then
     * fails. After a successful beacon and event, the flow goes to the option list only when the
     * config enables negative options; otherwise it shows thanks with a give-feedback button.
     */
    public final void handleNegative(AdFeedback adFeedback) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAdFeedbackAdHide();
        }
        try {
            String url = adFeedback.preapareFeedbackBeaconUrl(context);
            adFeedback.fireFeedbackBeacon(AdFeedbackUtils.replaceAdFeedbackMacro(url,
                    "fdb_submit", adFeedback.SUBO_NEGATIVE, adFeedback.getFeedbackConfig() != null ?
                            adFeedback.getFeedbackConfig().bucketId : null),
                    MiscUtils.getUserAgentString(context));
        } catch (Exception e) {
            Log.d("AdFeedbackManager", "Failed to fire beacon " + e);
            showGenericFailure();
            return;
        }
        HashMap<String, Object> args = new HashMap<>();
        StringHelper.putFeedbackFields(adFeedback, args, "ad_id", "adUnitString");
        adFeedback.logSMAdFeedbackEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_NEGATIVE,
                Config.EventTrigger.TAP, args);
        if (config != null && config.enableNegativeFeedbackOptions) {
            handleGiveFeedback(adFeedback);
        } else {
            showThanksGiveFeedback(adFeedback);
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the config forces dark mode or when the
     * system night mode is on. Example: with a null config and a uiMode whose night bits equal
     * UI_MODE_NIGHT_YES, the result is true.
     */
    public final boolean isDarkMode() {
        return config != null && config.getAdFeebackDarkMode()
                || (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Switches the like and dislike rows to Fuji icons. False when config is null.
     */
    public final boolean isFujiStyle() {
        return config != null && config.getAdFeebackFujiStyle();
    }

    /**
     * Fires the "fdb_cta" beacon, logs the give-feedback event, then polls for options starting
     * from the current time. A beacon failure returns before polling starts.
     */
    public void handleGiveFeedback(AdFeedback adFeedback) {
        try {
            String url = adFeedback.preapareFeedbackBeaconUrl(context);
            adFeedback.fireFeedbackBeacon(AdFeedbackUtils.replaceAdFeedbackMacro(url, "fdb_cta"),
                    MiscUtils.getUserAgentString(context));
        } catch (Exception e) {
            Log.d("AdFeedbackManager", "Failed to fire beacon " + e);
            showGenericFailure();
            return;
        }
        HashMap<String, Object> args = new HashMap<>();
        StringHelper.putFeedbackFields(adFeedback, args, "ad_id", "adUnitString");
        adFeedback.logSMAdFeedbackEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_GIVE_FEEDBACK, Config.EventTrigger.TAP, args);

        waitForConfig(adFeedback, System.currentTimeMillis());
    }

    /**
     * Both beacons share one try block. If the negative submit beacon throws, the "fdb_cta" beacon
     * never fires, and either failure shows the generic failure. With showCustomUI, only the
     * listener is asked to hide the ad; otherwise options are polled as in handleGiveFeedback.
     */
    public void handleGiveFeedbackOptions(AdFeedback adFeedback, boolean showCustomUI) {
        try {
            String url = adFeedback.preapareFeedbackBeaconUrl(context);
            adFeedback.fireFeedbackBeacon(AdFeedbackUtils.replaceAdFeedbackMacro(url,
                    "fdb_submit", adFeedback.SUBO_NEGATIVE, adFeedback.getFeedbackConfig() != null ?
                            adFeedback.getFeedbackConfig().bucketId : null),
                    MiscUtils.getUserAgentString(context));
            url = AdFeedbackUtils.replaceAdFeedbackMacro((adFeedback.preapareFeedbackBeaconUrl(context)), "fdb_cta");
            adFeedback.fireFeedbackBeacon(url, MiscUtils.getUserAgentString(context));
        } catch (Exception e) {
            Log.d("AdFeedbackManager", "Failed to fire beacon(s) " + e);
            showGenericFailure();
            return;
        }
        if (showCustomUI) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAdFeedbackAdHide();
            }
        } else {
            long startWaitTime = System.currentTimeMillis();
            waitForConfig(adFeedback, startWaitTime);
        }
    }

    /**
     * Chooses FujiSuperToast over layout dialogs in every message method. False when config is
     * null.
     */
    public final boolean isFujiToast() {
        return config != null && config.getAdFeebackFujiStyleToast();
    }

    /**
     * The activity check comes before the empty-options check, so an invalid activity shows
     * nothing at all, not even the generic failure.
     */
    public final void showNegativeOptions(AdFeedback adFeedback) {
        Map options = adFeedback.getAdFeedbackConfigNegativeMap();
        List keyList = new ArrayList<>(options.keySet());
        if (!MiscUtils.isValidActivityForDialog(context)) {
            return;
        }
        if (keyList.size() <= 0) {
            showGenericFailure();
            return;
        }

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context,
                R.style.BottomSheetDialog);
        LayoutInflater layoutInflater =
                (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent, because the bottom sheet attaches it in setContentView below.
        View optionsView = layoutInflater.inflate(R.layout.fb_r_options_list, null);
        if (isDarkMode()) {
            Drawable background = MiscUtils.getDrawable(context, R.drawable.shape_sheet_dialog);
            background.setColorFilter(ContextCompat.getColor(context,
                    R.color.fb_dark_mode_sheet_bg_color), PorterDuff.Mode.SRC_IN);
            optionsView.setBackground(background);
            TextView titleText = (TextView) optionsView.findViewById(R.id.texView_options_title);
            titleText.setTextColor(ContextCompat.getColor(context,
                    R.color.fb_dark_mode_text_color));
        }
        ListView feedbackListView = (ListView) optionsView.findViewById(R.id.listView_options_list);
        View closeOption = optionsView.findViewById(R.id.options_close_button);
        // Starts empty and is filled from keyList below, so each row's label is an option key.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
                // The light colour is set first on every bind, so a recycled row never keeps a
                // colour from an earlier bind.
                textView.setTextColor(ContextCompat.getColor(context, R.color.fb_text_color));
                if (isDarkMode()) {
                    textView.setTextColor(ContextCompat.getColor(context,
                            R.color.fb_dark_mode_text_color));
                }
                return itemView;
            }
        };
        // Rows follow the key set's iteration order, the same order keyList holds.
        listAdapter.addAll(keyList);
        feedbackListView.setAdapter(listAdapter);
        // The click listener gets the same keyList instance that fills the adapter, together with
        // the full options map and the sheet.
        feedbackListView.setOnItemClickListener(new NegativeOptionClickListener(this,
                options, keyList, adFeedback, mBottomSheetDialog));
        closeOption.setOnClickListener(new FeedbackDialogClickListener(this, adFeedback, mBottomSheetDialog, 0));

        mBottomSheetDialog.setTitle(R.string.fb_negative_options_text);
        mBottomSheetDialog.setContentView(optionsView);
        BottomSheetBehavior<FrameLayout> bsb = mBottomSheetDialog.getBehavior();
        // Opens fully expanded, so the whole option list shows at once instead of a peek.
        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomSheetDialog.show();
    }

    /**
     * Shows the given layout in a non-dimmed dialog, centred at the bottom and raised by y, that
     * closes itself after the config's dismiss time, or after 7000 ms when config is null.
     */
    public final void showLayoutDialog(final @LayoutRes int layoutId) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(layoutId, null);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view)
                .show();

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With BOTTOM gravity, y lifts the dialog up from the bottom edge of the screen.
        wlp.y = 100;
        window.setAttributes(wlp);
        // Clearing the dim flag keeps the screen behind fully visible, so the dialog looks like a
        // toast.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final Handler h = new Handler();
        Runnable r = new DialogDismissRunnable(alertDialog, 8);
        // The dismiss listener gets the same handler and runnable that schedule the timed dismiss.
        alertDialog.setOnDismissListener(new LayoutDismissListener(h, r));
        // Example: with a null config, the runnable runs 7000 ms after the dialog is shown.
        h.postDelayed(r, config != null ? config.getAdFeedbackToastDismissTime() : 7000);
    }

    /**
     * Like showGenericFailure, it dismisses any current toast before showing its own. The
     * go-ad-free button is added only when goAdFreeEnabled is set.
     */
    public final void showThanksReview() {
        if (isFujiToast()) {
            FujiSuperToast fst = FujiSuperToast.getInstance();
            fst.dismiss();
            FujiSuperToastBuilder fstBuilder =
                    new FujiSuperToastBuilder(this.context)
                            .setMessage(this.context.getString(R.string.fb_ad_feedback_thanks))
                            .setIsDarkMode(isDarkMode())
                            .setToastStyle(FujiSuperToast.SUCCESS)
                            .setIcon(AndroidUtil.getColoredDrawableCopy(this.context, R.drawable.fuji_checkmark, R.color.white))
                            .setDuration(FujiSuperToast.LENGTH_LONG_MS);
            if (goAdFreeEnabled) {
                fstBuilder.setButtonText(context.getResources()
                        .getString(R.string.fb_ad_feedback_go_ad_free));
                fstBuilder.setButtonListener(new DelegatingClickListener(this, 0));
            }
            fstBuilder.show();
        } else {
            showLayoutDialog(R.layout.fb_r_thanks_review);
        }
    }

    /**
     * Unlike showThanksReview, the toast path does not dismiss an existing toast first. The dialog
     * path uses the same bottom anchoring and timeout as showLayoutDialog, with a give-feedback
     * button added.
     */
    public final void showThanksGiveFeedback(AdFeedback adFeedback) {
        if (isFujiToast()) {
            FujiSuperToastBuilder fstBuilder =
                    new FujiSuperToastBuilder(this.context)
                            .setMessage(this.context.getString(R.string.fb_ad_feedback_thanks_only))
                            .setIsDarkMode(isDarkMode())
                            .setToastStyle(FujiSuperToast.SUCCESS)
                            .setIcon(AndroidUtil.getColoredDrawableCopy(this.context, R.drawable.fuji_checkmark, R.color.white))
                            .setButtonText(context.getResources()
                                    .getString(R.string.fb_ad_feedback_give_feedback_button_label))
                            .setDuration(FujiSuperToast.LENGTH_LONG_MS)
                            .setButtonListener(new ActionClickListener(this, adFeedback, 0));
            fstBuilder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            LayoutInflater layoutInflater =
                    (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View view = layoutInflater.inflate(R.layout.fb_r_thanks_give_feedback, null);

            AlertDialog alertDialog = builder
                    .setView(view)
                    .show();

            View giveFeedbackButton = view.findViewById(R.id.fb_button_give_feedback);
            // Wires the give-feedback button to its click listener, with the dialog and the
            // trailing 0.
            giveFeedbackButton.setOnClickListener(new FeedbackClickListener(this, adFeedback, alertDialog, 0));

            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            wlp.y = 100;
            window.setAttributes(wlp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            final Handler h = new Handler();
            // On timeout the runnable both dismisses the dialog through the guarded path and asks
            // the listener to hide the ad. So a thanks dialog the user ignores still hides the ad.
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    dismissWithCheck(alertDialog);
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onAdFeedbackAdHide();
                    }
                }
            };
            // The dismiss listener gets the same handler and runnable as the timeout.
            alertDialog.setOnDismissListener(new ThanksDismissListener(h, r));
            // Example: with a null config, the timeout fires after 7000 ms.
            h.postDelayed(r, config != null ? config.getAdFeedbackToastDismissTime() : 7000);
        }
    }

    /**
     * The config request is always sent first, whatever the type, so the negative options can load
     * while the user reads the menu. UNKNOWN builds the menu sheet. NEGATIVE and
     * NEGATIVE_GIVE_FEEDBACK show thanks with a give-feedback button. FB_OPTIONS and FB_CUSTOM go
     * to handleGiveFeedbackOptions. Any other type, such as POSITIVE, does nothing more.
     */
    public final void showFeedbackMenu(AdFeedback adFeedback, AdFeedback.FeedbackType feedbackType) {

        // This request listener only logs. Arrival of the options is detected by waitForConfig
        // polling the negative map.
        adFeedback.setFeedbackListener(new AdFeedback.IFeedbackRequestListener() {
            @Override
            public void onFeedbackRequestStatus(AdFeedback.FeedbackStatus feedbackRequestStatus) {
                switch (feedbackRequestStatus) {
                    case FEEDBACK_STATUS_CONFIG_DONE: {
                        Log.d("AdFeedbackManager", "Config Request completed");
                        break;
                    }
                }
            }

            @Override
            public void onFeedbackRequestError(AdFeedback.FeedbackError feedbackError) {
                Log.w("AdFeedbackManager", "Config Request failed with error" + feedbackError);
            }
        });

        adFeedback.sendConfigRequest(context);

        if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_UNKNOWN) {
            if (!MiscUtils.isValidActivityForDialog(context)) {
                return;
            }

            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context,
                    R.style.BottomSheetDialog);
            LayoutInflater layoutInflater =
                    (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            ViewGroup mainFragmentView;
            // FB_MENU_HEADER wins over forceMenuV2. Each layout root is cast to the type the later
            // code relies on, and the custom-row branch treats every non-header root as a
            // LinearLayout.
            if (menuVersion == AdFeedbackMenuVersion.FB_MENU_HEADER) {
                mainFragmentView = (ConstraintLayout) layoutInflater.inflate(
                        R.layout.fb_menu_with_header, null);
            } else if (menuVersion == AdFeedbackMenuVersion.FB_MENU_V2 || forceMenuV2) {
                mainFragmentView = (LinearLayout) layoutInflater.inflate(
                        R.layout.large_card_ad_feedback, null);
            } else {
                mainFragmentView = (LinearLayout) layoutInflater.inflate(
                        R.layout.fb_bs_r_like_dislike, null);
            }

            View whyThisAdFragment = mainFragmentView.findViewById(R.id.fragment_ad_choices);
            TextView aboutThisAdText = whyThisAdFragment.findViewById(R.id.textView_why_this_ad);

            whyThisAdFragment.setOnClickListener(new FeedbackDismissClickListener(adFeedback, mBottomSheetDialog, 0));
            // The close-ad row is made visible only when the config enables it, so a null config
            // never shows it.
            if (config != null && config.enableCloseAd) {

                View closeAdFrameLayout = mainFragmentView.findViewById(R.id.fragment_ad_close);
                closeAdFrameLayout.setVisibility(View.VISIBLE);

                TextView closeAdText = closeAdFrameLayout.findViewById(R.id.textView_ad_close);
                ImageView closeAdImageView = closeAdFrameLayout.findViewById(R.id.img_ad_close);

                closeAdImageView.setImageDrawable(context.getDrawable(R.drawable.fuji_eye_slash));
                if (isDarkMode()) {
                    // Opaque white tint, so the dark-mode icon shows on the dark sheet.
                    closeAdImageView.setColorFilter(Color.argb(255, 255, 255, 255));
                    closeAdText.setTextColor(ContextCompat.getColor(context,
                            R.color.fb_dark_mode_text_color));
                }
                closeAdFrameLayout.setOnClickListener(new FeedbackDialogClickListener(this, adFeedback, mBottomSheetDialog, 1));
            }
            View likeAdFrameLayout = mainFragmentView.findViewById(R.id.fragment_ad_like);
            TextView likeAdText = likeAdFrameLayout.findViewById(R.id.textView_ad_like);
            // Fuji icons replace the layout's default thumbs only in Fuji style.
            if (isFujiStyle()) {
                ImageView leftImageView =
                        (ImageView) likeAdFrameLayout.findViewById(R.id.img_thumbs_up);
                leftImageView.setImageDrawable(context.getDrawable(R.drawable.fuji_thumb_up));
                if (isDarkMode()) {
                    leftImageView.setColorFilter(Color.argb(255, 255, 255, 255));
                }
            }
            likeAdFrameLayout.setOnClickListener(new FeedbackOptionClickListener(this, adFeedback, mBottomSheetDialog, 0));

            View dislikeAdFrameLayout = mainFragmentView.findViewById(R.id.fragment_ad_dislike);
            TextView disLikeAdText = dislikeAdFrameLayout.findViewById(R.id.textView_ad_dislike);
            if (isFujiStyle()) {
                ImageView rightImageView = (ImageView) dislikeAdFrameLayout.findViewById(R.id.img_thumbs_down);
                rightImageView.setImageDrawable(context.getDrawable(R.drawable.fuji_thumb_down));
                if (isDarkMode()) {
                    rightImageView.setColorFilter(Color.argb(255, 255, 255, 255));
                }
            }

            dislikeAdFrameLayout.setOnClickListener(new FeedbackDialogClickListener(this, adFeedback, mBottomSheetDialog, 2));
            // Dark mode recolours the sheet background and the three labels that every layout has.
            if (isDarkMode()) {
                Drawable background = MiscUtils.getDrawable(context, R.drawable.shape_sheet_dialog);
                background.setColorFilter(ContextCompat.getColor(context,
                        R.color.fb_dark_mode_sheet_bg_color), PorterDuff.Mode.SRC_IN);
                mainFragmentView.setBackground(background);
                aboutThisAdText.setTextColor(ContextCompat.getColor(context,
                        R.color.fb_dark_mode_text_color));
                likeAdText.setTextColor(ContextCompat.getColor(context,
                        R.color.fb_dark_mode_text_color));
                disLikeAdText.setTextColor(ContextCompat.getColor(context,
                        R.color.fb_dark_mode_text_color));
            }
            // Takes the legacy branch only when the caller set no menuItems and either the menu is
            // plain V1 or the config's menu item list is null. Example: FB_MENU_V2 with config
            // items and no caller items goes to the custom rows. V1 with null menuItems stays
            // legacy even when the config has items.
            if (((!forceMenuV2 && menuVersion != AdFeedbackMenuVersion.FB_MENU_V2 &&
                    menuVersion != AdFeedbackMenuVersion.FB_MENU_HEADER)
                    || config == null || config.getAdFeedbackMenuConfig() == null ||
                    config.getAdFeedbackMenuConfig().getMenuItems() == null)
                    && (menuItems == null || menuItems.isEmpty())) {

                // Each legacy row is revealed only when its flag is on and the layout contains it.
                // A layout without the row skips it silently.
                if (advertiseEnabled) {
                    View advertiseWithUsFrameLayout = mainFragmentView.findViewById(R.id.fragment_ad_advertise);
                    if (advertiseWithUsFrameLayout != null) {
                        if (isDarkMode()) {
                            TextView goAdFreeText = mainFragmentView.findViewById(R.id.textView_ad_advertise);
                            goAdFreeText.setTextColor(ContextCompat.getColor(context,
                                    R.color.fb_dark_mode_text_color));
                        }
                        advertiseWithUsFrameLayout.setVisibility(View.VISIBLE);
                        advertiseWithUsFrameLayout.setOnClickListener(new DialogOnlyClickListener(this, mBottomSheetDialog, 0));
                    }
                }

                if (goAdFreeEnabled || goAdFreeIconEnabled) {
                    View goAdFreeLayout = mainFragmentView.findViewById(R.id.fragment_ad_go_ad_free);
                    if (goAdFreeLayout != null) {
                        // The icon is set only when the row has an icon view, in a white or colour
                        // variant that matches dark mode.
                        if (goAdFreeIconEnabled) {
                            ImageView goAdFreeIcon = (ImageView) goAdFreeLayout.findViewById(R.id.img_go_ad_free);

                            if (goAdFreeIcon != null) {
                                if (isDarkMode()) {
                                    goAdFreeIcon.setImageResource(R.drawable.fuji_yahoo_plus_new_white);
                                } else {
                                    goAdFreeIcon.setImageResource(R.drawable.fuji_yahoo_plus_new_color);
                                }
                            }
                        }
                        if (isDarkMode()) {
                            TextView goAdFreeText = mainFragmentView.findViewById(R.id.textView_ad_go_ad_free);
                            goAdFreeText.setTextColor(ContextCompat.getColor(context,
                                    R.color.fb_dark_mode_text_color));
                        }
                        goAdFreeLayout.setVisibility(View.VISIBLE);
                        goAdFreeLayout.setOnClickListener(new FeedbackOptionClickListener(this, adFeedback, mBottomSheetDialog, 1));
                    }
                }

                if (goPremiumEnabled) {
                    View goPremiumLayout = mainFragmentView.findViewById(R.id.fragment_ad_go_premium);
                    if (goPremiumLayout != null) {
                        goPremiumLayout.setVisibility(View.VISIBLE);
                        goPremiumLayout.setOnClickListener(new DialogOnlyClickListener(this, mBottomSheetDialog, 1));
                    }
                }
            } else {
                // Menu items of the config replace the ones set before, unless the config has none
                if (config != null && config.getAdFeedbackMenuConfig() != null
                        && config.getAdFeedbackMenuConfig().getMenuItems() != null
                        && !config.getAdFeedbackMenuConfig().getMenuItems().isEmpty()) {
                    menuItems = config.getAdFeedbackMenuConfig().getMenuItems();
                }
                // One row is inflated per menu item and then inserted at an index worked out from
                // that item's getIndex.
                for (AdFeedbackMenuItem menuItem : menuItems) {
                    String menuId = menuItem.getMenuId();
                    int menuImageResourceId = menuItem.getMenuResourceId();
                    String menuLabel = menuItem.getMenuText();
                    // The listener may be null when config or its menu config is missing. It is
                    // passed on unchanged to the row's click listener.
                    IAdFeedbackMenuListener listener = config != null && config.getAdFeedbackMenuConfig() != null
                            ? config.getAdFeedbackMenuConfig().getMenuListener() : null;

                    LayoutInflater testInflater =
                            (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    // Inflated with the root's layout params but not attached, so it can be
                    // inserted at a chosen index below.
                    View menuFrame = testInflater.inflate(R.layout.fb_menu_item,
                            mainFragmentView, false);
                    if (menuFrame != null) {
                        View menuContentView = menuFrame.findViewById(R.id.fragment_fb_ad_menu);
                        if (menuContentView != null) {
                            ImageView menuImageView = (ImageView) menuContentView.findViewById(R.id.img_fb_ad_menu);
                            // A resource id of 0 leaves the layout's default image in place.
                            if (menuImageView != null && menuImageResourceId != 0) {
                                menuImageView.setImageResource(menuImageResourceId);
                                if (isDarkMode()) {
                                    // A dark variant replaces the image; without one, the image is
                                    // tinted white.
                                    if (menuItem.getDarkMenuResourceId() != null) {
                                        menuImageView.setImageResource(menuItem.getDarkMenuResourceId());
                                    } else {
                                        menuImageView.setColorFilter(Color.argb(255, 255, 255, 255));
                                    }
                                }
                            }
                            TextView menuTextView = (TextView) menuContentView.findViewById(R.id.textView_fb_ad_menu);
                            // An empty label keeps the text the layout already has.
                            if (menuTextView != null && !TextUtils.isEmpty(menuLabel)) {
                                menuTextView.setText(menuLabel);
                            }
                            if (isDarkMode() && menuTextView != null) {
                                menuTextView.setTextColor(ContextCompat.getColor(context,
                                        R.color.fb_dark_mode_text_color));
                            }
                            menuContentView.setVisibility(View.VISIBLE);
                            menuContentView.setOnClickListener(new ReminderClickListener(this, listener, menuId, adFeedback, mBottomSheetDialog, 0));
                        }

                        // Header menus insert into the bottom container, and all other versions
                        // insert directly into the root.
                        int insertPosition = menuItem.getIndex();
                        LinearLayout ll;
                        if (menuVersion == AdFeedbackMenuVersion.FB_MENU_HEADER) {
                            ll = mainFragmentView.findViewById(R.id.fragment_menu_bottom);
                        } else {
                            ll = (LinearLayout) mainFragmentView;
                        }
                        // A negative index, or one at or beyond the child count, appends the row
                        // at the end (-1).
                        if (insertPosition < ll.getChildCount() && insertPosition >= 0) {
                            // Index 0 or 1 both insert at position 1, after child 0.
                            if (insertPosition <= 1) {
                                ll.addView(menuFrame, 1);
                            } else {
                                /* When we are being asked to insert the item at a position < child count, we might have some items that are
                                   invisible in the menu. Hence we need to find the exact position to insert the item */
                                boolean insertSuccessful = false;
                                int visibleCount = 0;
                                // Example: insertPosition 3 with children 1 to 3 visible. At ii=2
                                // visibleCount reaches 2, 2+1 equals 3, so the row goes in at
                                // index 3. If only one of children 1 to 3 is visible, the match
                                // never happens and the row is appended.
                                for (int ii = 1; ii <= insertPosition; ii++) {
                                    View child = ll.getChildAt(ii);
                                    if (child.getVisibility() == View.VISIBLE) {
                                        visibleCount += 1;
                                        if (visibleCount + 1 == insertPosition) {
                                            ll.addView(menuFrame, visibleCount + 1);
                                            insertSuccessful = true;
                                            break;
                                        }
                                    }
                                }
                                // Fallback when the visible count never matched: append at the
                                // end.
                                if (!insertSuccessful) {
                                    ll.addView(menuFrame, -1);
                                }
                            }
                        } else {
                            ll.addView(menuFrame, -1);
                        }
                    }
                }
            }
            // Every menu layout must contain button_cancel, because the result is used without a
            // null check.
            View closeOption = mainFragmentView.findViewById(R.id.button_cancel);
            closeOption.setOnClickListener(new FeedbackDismissClickListener(adFeedback, mBottomSheetDialog, 1));

            // The top close button is looked for only in the V2 and header layouts, and is
            // null-checked in case a layout lacks it.
            if (forceMenuV2 || menuVersion == AdFeedbackMenuVersion.FB_MENU_V2 ||
                    menuVersion == AdFeedbackMenuVersion.FB_MENU_HEADER) {
                View menuCloseButton = mainFragmentView.findViewById(R.id.menu_close_button);
                if (menuCloseButton != null) {
                    menuCloseButton.setOnClickListener(new DialogActionClickListener(adFeedback, mBottomSheetDialog, 0));
                }
            }

            // The content must be set before the behaviour is read and expanded, and then the
            // sheet is shown.
            mBottomSheetDialog.setContentView(mainFragmentView);
            BottomSheetBehavior<FrameLayout> bsb = mBottomSheetDialog.getBehavior();
            bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
            mBottomSheetDialog.show();
        } else if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE) {
            showThanksGiveFeedback(adFeedback);
        } else if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE_GIVE_FEEDBACK) {
            showThanksGiveFeedback(adFeedback);
        } else if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE_FB_OPTIONS) {
            handleGiveFeedbackOptions(adFeedback, false);
        } else if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE_FB_CUSTOM) {
            handleGiveFeedbackOptions(adFeedback, true);
        }
    }

    /**
     * Uses the unknown intent, so no intent beacon fires and the menu opens directly.
     */
    public boolean submitFeedback(SMAd ad) {
        return submitFeedback(ad.getYahooAdUnit(), AdFeedback.FeedbackIntent.FEEDBACK_INTENT_UNKNOWN);
    }

    /**
     * Returns true only when the menu path was reached. Every false result has already shown the
     * generic failure, once only, because the beacon failure returns before the final check.
     */
    public boolean submitFeedback(YahooNativeAdUnit adUnit, AdFeedback.FeedbackIntent intent) {
        boolean isValidAdfeedbackSetUp = false;
        boolean isFeedbackShown = false;

        if (isFujiToast()) {
            FujiSuperToast fst = FujiSuperToast.getInstance();
            // In toast mode this casts the context to Activity and attaches toasts before any
            // toast can be shown.
            fst.attachToastsToActivity((Activity) this.context, false, null);
        }
        AdViewTag adViewTag = null;
        try {
            adViewTag = new AdViewTag();
            // Any exception while parsing leaves the flag false, which is treated the same as an
            // ad with no feedback setup.
            adViewTag.parseFeedbackCfg(adUnit);
            isValidAdfeedbackSetUp = true;
        } catch (Exception e) {
            Log.e("AdFeedbackManager", "Failed to setup ad feedback " + e);
        }
        if (isValidAdfeedbackSetUp) {
            String configUrl = adViewTag.getAdFeedbackConfigUrl();
            String beaconUrl = adViewTag.getAdFeedbackBeaconUrl();
            // Both URLs must be non-empty; if either is empty, the generic failure below is shown.
            if (!TextUtils.isEmpty(configUrl) && !TextUtils.isEmpty(beaconUrl)) {
                AdFeedback adfeedback = new AdFeedback(adUnit, configUrl, beaconUrl,
                        adUnit.getCreativeId(), adUnit.getAdUnitSection());
                if (intent != AdFeedback.FeedbackIntent.FEEDBACK_INTENT_UNKNOWN) {
                    try {
                        String url = adfeedback.preapareFeedbackBeaconUrl(context);
                        Integer INTENT_PARAM;
                        // Any intent other than TAP is sent with the swipe parameter. The tracking
                        // events below, though, are logged only for exactly TAP or SWIPE.
                        if (intent == AdFeedback.FeedbackIntent.FEEDBACK_INTENT_TAP) {
                            INTENT_PARAM = adfeedback.USER_FB_INTENT_TAP;
                        } else {
                            INTENT_PARAM = adfeedback.USER_FB_INTENT_SWIPE;
                        }
                        adfeedback.fireFeedbackBeacon(AdFeedbackUtils.replaceAdFeedbackMacro(url,
                                "fdb_submit", INTENT_PARAM), MiscUtils.getUserAgentString(context));
                    } catch (Exception e) {
                        Log.d("AdFeedbackManager", "Failed to fire beacon " + e);
                        showGenericFailure();
                        return false;
                    }
                    HashMap<String, Object> args = new HashMap<>();
                    args.put("ad_id", adUnit.getCreativeId());
                    args.put("adUnitString", adUnit.getAdUnitSection());
                    if (intent == AdFeedback.FeedbackIntent.FEEDBACK_INTENT_TAP) {
                        adfeedback.logSMAdFeedbackEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_INTENT_CLICK, Config.EventTrigger.TAP, args);
                    }
                    if (intent == AdFeedback.FeedbackIntent.FEEDBACK_INTENT_SWIPE) {
                        adfeedback.logSMAdFeedbackEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_INTENT_SWIPE, Config.EventTrigger.SWIPE, args);
                    }
                }
                showFeedbackMenu(adfeedback, AdFeedback.FeedbackType.FEEDBACK_TYPE_UNKNOWN);
                isFeedbackShown = true;
            }
        }
        // Covers both a parse failure and an empty config or beacon URL.
        if (!isFeedbackShown) {
            showGenericFailure();
        }
        return isFeedbackShown;
    }

    /**
     * Unlike the intent overload, this returns true whenever parsing succeeded. With an empty URL
     * it shows neither a menu nor a failure, so a true result does not mean any UI was shown.
     */
    public boolean submitFeedback(YahooNativeAdUnit adUnit, AdFeedback.FeedbackType feedbackType) {
        boolean isValidAdfeedbackSetUp = false;

        if (isFujiToast()) {
            FujiSuperToast fst = FujiSuperToast.getInstance();
            fst.attachToastsToActivity((Activity) this.context, false, null);
        }
        AdViewTag adViewTag = null;
        try {
            adViewTag = new AdViewTag();
            adViewTag.parseFeedbackCfg(adUnit);
            isValidAdfeedbackSetUp = true;
        } catch (Exception e) {
            Log.e("AdFeedbackManager", "Failed to setup ad feedback " + e);
        }
        if (isValidAdfeedbackSetUp) {
            String configUrl = adViewTag.getAdFeedbackConfigUrl();
            String beaconUrl = adViewTag.getAdFeedbackBeaconUrl();
            if (!TextUtils.isEmpty(configUrl) && !TextUtils.isEmpty(beaconUrl)) {
                AdFeedback adfeedback = new AdFeedback(adUnit, configUrl, beaconUrl,
                        adUnit.getCreativeId(), adUnit.getAdUnitSection());
                // showFeedbackMenu still runs afterwards for every type, so the config request is
                // always sent. For POSITIVE it shows nothing further. NEGATIVE is passed on as
                // POSITIVE, since handleNegative has already shown its UI.
                if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_POSITIVE) {
                    showPositiveThanks(adfeedback);
                } else if (feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE) {
                    handleNegative(adfeedback);
                }
                showFeedbackMenu(adfeedback, feedbackType == AdFeedback.FeedbackType.FEEDBACK_TYPE_NEGATIVE
                        ? AdFeedback.FeedbackType.FEEDBACK_TYPE_POSITIVE : feedbackType);
            }
        } else {
            // Only a parse failure reaches this branch; empty URLs do not.
            showGenericFailure();
        }
        return isValidAdfeedbackSetUp;
    }

    /**
     * Picks the menu layout: V1 is the like/dislike sheet with the legacy rows, V2 is the large
     * card, and HEADER puts custom rows into its bottom container.
     */
    public enum AdFeedbackMenuVersion {
        FB_MENU_V1,
        FB_MENU_V2,
        FB_MENU_HEADER
    }
}
