/*
 * Builds and runs the app's settings screen from a preference XML resource. onCreate wires up the
 * version, developer, notification, comment and other entries and removes those that should not
 * show. This fragment is itself the click, change, dialog and init listener for those entries.
 * Notification switches are seeded from the subscribe manager and written back to it in onStop. A
 * local broadcast receiver, registered in onCreateView, keeps the switches and the topics summary
 * in step with subscription requests. Privacy entries open either the dashboard through the
 * hosting SettingsActivity or intents built by the privacy library.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.privacy.PrivacyLink;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.activity.SettingsActivity;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.SingleChoiceDialogFragment;
import com.yahoo.mobile.client.android.newsabu.io.dataprocessor.WidgetGroupProcessor;
import com.yahoo.mobile.client.android.newsabu.notification.FlurryNotifyControlManager;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.notification.Topic;
import com.yahoo.mobile.client.android.newsabu.view.FujifySwitchPreference;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ConfigManager;
import com.yahoo.mobile.common.util.ConnectivityUtil;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.Arrays;
import java.util.List;

/**
 * Settings Screen
 */
public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        SingleChoiceDialogFragment.SingleChoiceListener,
        MessageSubscribeManager.MessageSubscribeManagerInitListener {

    /**
     * Preference keys. Each must match a key declared in the preference_settings XML, since
     * findPreference looks entries up by these strings and the click and change switches dispatch
     * on them.
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_DEVELOP = "develop";
    public static final String KEY_TYPHOON = "typhoon";
    public static final String KEY_SETTINGS_SCREEN = "settings_screen";
    public static final String KEY_VIDEO_AUTOPLAY = "video_autoplay";
    public static final String KEY_EXPERIMENT = "experiments";
    public static final String KEY_PRIVACY_GDPR = "privacy_gdpr";

    public static final String KEY_PUSH_NOTIFICATION_CATEGORY = "category_push_notification";
    /**
     * Key of the placeholder entry shown in place of the notification category while the subscribe
     * manager is still initializing.
     */
    public static final String KEY_PUSH_NOTIFICATION_CATEGORY_IS_INITIALIZING =
            "category_push_notification_is_initializing";
    public static final String KEY_PUSH_NOTIFICATION_MUTE_ALL = "push_notification_mute_all";
    public static final String KEY_PUSH_NOTIFICATION_TOPIC_HEADLINE =
            "push_notification_topic_headline";
    public static final String KEY_PUSH_NOTIFICATION_TOPIC_DIGEST =
            "push_notification_topic_digest";
    public static final String KEY_PUSH_NOTIFICATION_FLURRY
            = "key_flurry_notification_push";
    public static final String KEY_PUSH_SUBSCRIBE_TOPICS = "push_subscribe_topics";

    public static final String KEY_PRIVACY_CA_PRIVACY_NOTICE_LINK = "privacy_show_your_privacy_choice_link";
    public static final String KEY_PRIVACY_YOUR_PRIVACY_CHOICE_LINK = "privacy_your_privacy_choice_link";

    public static final String KEY_CATEGORY_NORMAL = "category_normal";
    /**
     * Key of the category holding the privacy entries. The dashboard entry and both privacy links
     * are removed from it when they should not be shown.
     */
    private static final String KEY_CATEGORY_OTHER = "categoryOther";

    public static final String KEY_CONTENT_COMMENTS = "content_comments_preference";

    /**
     * References are kept even after an entry is removed from the screen, so it can be added back
     * later and its checked state can still be read in onStop.
     */
    private PreferenceCategory notificationPreference;
    private Preference notificationInitializingPreference;
    private FujifySwitchPreference muteAllPreference;
    private FujifySwitchPreference headlinePreference;
    /**
     * Set to null outside TW after removal, which later code uses as the signal to skip digest
     * handling.
     */
    private FujifySwitchPreference digestPreference;
    private FujifySwitchPreference flurryPreference;
    private Preference topicsPreference;
    private PreferenceScreen settingsScreen;
    private Preference videoPreference;
    private Preference developPreference;
    private Preference gdprPreference;
    private Preference caPrivacyNoticeLinkPreference;
    private Preference yourPrivacyChoiceLinkPreference;

    private MessageSubscribeManager topicManager;
    /**
     * True when any shown topic is subscribed; otherwise the headline subscription state read at
     * setup.
     */
    private boolean initSubscriptionState;

    /**
     * Read once when the fragment is constructed and decides whether the digest switch is kept.
     */
    private boolean isTW = HomerunApplication.isTW();

    /**
     * Request id passed to the single-choice dialog and matched again in onSelected.
     */
    public static final int AUTOPLAY_DIALOG_REQ_ID = 1;

    private static final String TAG = "SettingsFragment";

    /**
     * Checked in onPreferenceClick and in the broadcast receiver. While false, version clicks are
     * not handled and the category title is left unchanged.
     */
    private static final boolean canOpenDevelop = false;
    // Count to open developer options
    private static final int COUNT_TO_OPEN_DEVELOP = 10;

    /**
     * Counts version clicks. It is only compared for equality, so the developer entry is added
     * once, at the tenth click, and not again after that.
     */
    private int clickCountOfVersion = 0;

    /**
     * Joins the display names of topics from getTopicList(0) that the UI shows as subscribed and
     * whose type is 1, separated by a resource string. Example: topics A (type 1, subscribed), B
     * (type 2, subscribed) and C (type 1, subscribed) give "A" + separator + "C". Returns an empty
     * string when none match, which callers turn into the not-selected summary.
     */
    public static String composeTopicsPreferenceSummary(Context context,
            MessageSubscribeManager msm) {
        int count = 0;
        List<Topic> topics = msm.getTopicList(0);
        StringBuilder ret = new StringBuilder();
        String separator = context.getString(R.string.push_topic_setting_summary_separator);
        for (Topic each : topics) {
            if (each.shouldUiShowSubscribed()) {
                if (each.getType() == 1) {
                    // The separator goes before every name but the first, so there is none at
                    // either end.
                    if (count > 0) {
                        ret.append(separator);
                    }
                    ret.append(each.getName(context));
                    count++;
                }
            }
        }
        return ret.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since all entries come from this resource.
        addPreferencesFromResource(R.xml.preference_settings);

        // Assigned before the setup calls because setNotificationPreference removes entries from
        // this screen.
        settingsScreen = (PreferenceScreen) findPreference(KEY_SETTINGS_SCREEN);
        setVersionInfo();
        setDevelopPreference();
        setNotificationPreference();
        setContentCommentPreference();
        setOtherPreference();
    }

    private void setContentCommentPreference() {
        HomerunApplication.hasCommentFeature();
        // The content comment preference is always hidden
        getPreferenceScreen().removePreference(
                findPreference(KEY_CATEGORY_NORMAL));
    }

    /**
     * Maps a stored autoplay option to its label in video_autoplay_options. Indexes 0 to 2 are
     * used directly; any other value, for example 5 or -1, falls back to the label at index 1. The
     * array must therefore hold at least three entries.
     */
    private String getVideoAutoPlaySummary(int option) {
        String[] values = getResources().getStringArray(
                R.array.video_autoplay_options);
        if (option == 0
                || option == 1
                || option == 2) {
            return values[option];
        } else {
            // Should basically not go here, but just in case the setting is
            // somehow out of range
            return values[1];
        }
    }

    /**
     * Builds the privacy notice intent from whatever sign-in data is present. The login hint is
     * added only when a username exists, and the account only when an account exists. The brand is
     * added only when an account exists and its brand is non-null.
     */
    private void onCAPrivacyNoticeLinkClick() {
        PrivacyLink.CAPrivacyNoticeLinkIntentBuilder builder = new PrivacyLink.CAPrivacyNoticeLinkIntentBuilder();
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();

        String username = accountManager.getUsername();
        if (username != null) {
            builder.loginHint(username);
        }

        IAccount account = accountManager.getAccount();
        if (account != null) {
            builder.privacyAccount(account);
            String brandKey = account.getBrand();
            if (brandKey != null) {
                builder.brand(brandKey);
            }
        }

        startActivity(builder.build(getActivity()));
    }

    /**
     * Same construction as the notice link, but with the Your Privacy Choices builder.
     */
    private void onYourPrivacyChoiceLinkClick() {
        PrivacyLink.YourPrivacyChoiceLinkIntentBuilder builder = new PrivacyLink.YourPrivacyChoiceLinkIntentBuilder();
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();

        String username = accountManager.getUsername();
        if (username != null) {
            builder.loginHint(username);
        }

        IAccount account = accountManager.getAccount();
        if (account != null) {
            builder.privacyAccount(account);
            String brandKey = account.getBrand();
            if (brandKey != null) {
                builder.brand(brandKey);
            }
        }

        startActivity(builder.build(getActivity()));
    }

    private void setDevelopPreference() {
        // Kept in a field before being removed below, so the version click counter can add it
        // back.
        developPreference = findPreference(KEY_DEVELOP);

        Preference experimentPreference = findPreference(KEY_EXPERIMENT);
        experimentPreference.setOnPreferenceClickListener(this);

        Preference typhoon = findPreference(KEY_TYPHOON);
        // The summary reflects the current mock typhoon flag, shown as one of two fixed labels
        // that onPreferenceClick swaps on each toggle.
        boolean isTyphoon = WidgetGroupProcessor.getMockTyphoon();
        typhoon.setSummary(isTyphoon ? "開" : "關");
        typhoon.setOnPreferenceClickListener(this);

        // The developer entry is hidden at startup. Its children's listeners are already set, so
        // they work if the entry is added back.
        getPreferenceScreen().removePreference(developPreference);
    }

    private void setNotificationPreference() {
        // Every notification entry is looked up before any is removed, since findPreference no
        // longer finds an entry once it has been removed from the screen.
        topicManager = MessageSubscribeManager.getInstance();
        notificationPreference = (PreferenceCategory) findPreference(
                KEY_PUSH_NOTIFICATION_CATEGORY);
        muteAllPreference = (FujifySwitchPreference) findPreference(
                KEY_PUSH_NOTIFICATION_MUTE_ALL);
        headlinePreference = (FujifySwitchPreference) findPreference(
                KEY_PUSH_NOTIFICATION_TOPIC_HEADLINE);
        digestPreference = (FujifySwitchPreference) findPreference(
                KEY_PUSH_NOTIFICATION_TOPIC_DIGEST);
        flurryPreference = (FujifySwitchPreference) findPreference(
                KEY_PUSH_NOTIFICATION_FLURRY
        );
        topicsPreference = findPreference(
                KEY_PUSH_SUBSCRIBE_TOPICS);
        notificationInitializingPreference =
                findPreference(KEY_PUSH_NOTIFICATION_CATEGORY_IS_INITIALIZING);

        // Mute-all is dropped from the category at once, so its change handler only runs if it is
        // added back.
        notificationPreference.removePreference(muteAllPreference);

        // The headline switch starts from the manager's current subscription. User toggles go
        // through onPreferenceChange and are pushed to the manager in onStop.
        boolean isHeadlineSubscribed = topicManager.isHeadlineTopicSubscribed();
        headlinePreference.setChecked(isHeadlineSubscribed);
        headlinePreference.setOnPreferenceChangeListener(this);

        if (isTW) {
            boolean digestEnabled = topicManager.isDigestTopicSubscribed();
            digestPreference.setChecked(digestEnabled);
            digestPreference.setOnPreferenceChangeListener(this);
        } else {
            // Outside TW the digest switch is removed and its field cleared, so onStop and the
            // receiver skip it.
            notificationPreference.removePreference(digestPreference);
            digestPreference = null;
        }

        // The Flurry switch is initialized and listened to here and then removed from the category
        // below. onStop still writes its checked state back.
        flurryPreference.setChecked(FlurryNotifyControlManager.getShouldShowNotify(getActivity()));
        flurryPreference.setOnPreferenceChangeListener(this);

        topicsPreference.setOnPreferenceClickListener(this);
        String topicPreferenceSummary = SettingsFragment.composeTopicsPreferenceSummary(
                getActivity(), topicManager);
        // An empty summary means no type 1 topic is shown as subscribed, so the starting state
        // falls back to the headline subscription.
        if (topicPreferenceSummary.isEmpty()) {
            topicsPreference.setSummary(R.string.not_selected);
            initSubscriptionState = isHeadlineSubscribed;
        } else {
            topicsPreference.setSummary(topicPreferenceSummary);
            initSubscriptionState = true;
        }

        notificationPreference.removePreference(flurryPreference);

        // Show the initializing placeholder until the subscribe manager is ready.
        // Always use remove preference method to make sure one and only one of
        // the 2 preferences is shown
        if (topicManager.isNotificationFunctionReady()) {
            settingsScreen.removePreference(notificationInitializingPreference);
        } else {
            settingsScreen.removePreference(notificationPreference);
            // Registered only on the not-ready path. onMessageSubscribeManagerInitialized later
            // swaps the placeholder for the category.
            topicManager.addInitListener(this);
        }
    }

    private void setOtherPreference() {
        videoPreference = findPreference(KEY_VIDEO_AUTOPLAY);
        // The summary is derived from the stored autoplay index; for example, a stored 2 shows the
        // third label.
        videoPreference.setSummary(getVideoAutoPlaySummary(ConnectivityUtil
                .getAutoPlaySetting()));
        videoPreference.setOnPreferenceClickListener(this);

        gdprPreference = findPreference(KEY_PRIVACY_GDPR);
        Context context = HomerunApplication.getAppContext();
        // The title comes from the privacy library and is set even when the entry is then removed.
        gdprPreference.setTitle(PrivacyManager.getPrivacyDashboardLinkText(context));
        ConfigManager configManager = ConfigManager.getInstance(context);
        // The dashboard entry gets a click listener only when the config enables it; otherwise it
        // is removed from the other category.
        if (!configManager.isPrivacyDashboardEnable()) {
            PreferenceCategory otherCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_OTHER);
            otherCategory.removePreference(gdprPreference);
        } else {
            gdprPreference.setOnPreferenceClickListener(this);
        }

        setUpYourPrivacyChoicesLink();

        setUpCAPrivacyNoticeLink();
    }

    private void setUpYourPrivacyChoicesLink() {
        // The title and listener are set before the visibility check, so the entry is ready
        // whether or not it stays. It stays only when the privacy traps manager says the link
        // should show for the current account, which may be null when nobody is signed in.
        yourPrivacyChoiceLinkPreference = findPreference(KEY_PRIVACY_YOUR_PRIVACY_CHOICE_LINK);
        Context appContext = HomerunApplication.getAppContext();
        IAccount account = HomerunAccountManager.getInstance().getAccount();

        PrivacyTrapsManager privacyTrapsManager = PrivacyTrapsManager.with(appContext);
        boolean shouldShowYourPrivacyChoicesLink = privacyTrapsManager.shouldShowYourPrivacyChoicesLink(account);
        String linkText = PrivacyManager.getYourPrivacyChoicesLinkText(appContext);
        yourPrivacyChoiceLinkPreference.setTitle(linkText);
        yourPrivacyChoiceLinkPreference.setOnPreferenceClickListener(this);
        if (!shouldShowYourPrivacyChoicesLink) {
            PreferenceCategory otherCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_OTHER);
            otherCategory.removePreference(yourPrivacyChoiceLinkPreference);
        }
        NewsLog.d(TAG, "setUpYourPrivacyChoicesLink(): shouldShow " + shouldShowYourPrivacyChoicesLink);
    }

    private void setUpCAPrivacyNoticeLink() {
        caPrivacyNoticeLinkPreference = findPreference(KEY_PRIVACY_CA_PRIVACY_NOTICE_LINK);
        Context appContext = HomerunApplication.getAppContext();
        IAccount account = HomerunAccountManager.getInstance().getAccount();

        PrivacyTrapsManager privacyTrapsManager = PrivacyTrapsManager.with(appContext);
        // Visibility here is decided by the same Your Privacy Choices check as the entry above, so
        // the two links are shown or hidden together.
        boolean shouldShowYourPrivacyChoicesLink = privacyTrapsManager.shouldShowYourPrivacyChoicesLink(account);
        String linkText = PrivacyManager.getCAPrivacyNoticeLinkText(appContext);
        caPrivacyNoticeLinkPreference.setTitle(linkText);
        caPrivacyNoticeLinkPreference.setOnPreferenceClickListener(this);
        if (!shouldShowYourPrivacyChoicesLink) {
            PreferenceCategory otherCategory = (PreferenceCategory) findPreference(KEY_CATEGORY_OTHER);
            otherCategory.removePreference(caPrivacyNoticeLinkPreference);
        }
        NewsLog.d(TAG, "setUpCAPrivacyNoticeLink(): shouldShow " + shouldShowYourPrivacyChoicesLink);
    }

    private void setVersionInfo() {
        Preference p = findPreference(KEY_VERSION);

        // Fills the version_format string with a fixed version name and number.
        p.setSummary(
                getResources().getString(R.string.version_format, "3.56.1",
                        Integer.valueOf(356112194)));
        // Version clicks only matter when developer mode can be opened; see onPreferenceClick.
        p.setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view may be null, in which case styling is skipped, but the receiver is still
        // registered.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fujify_settings_bg));
            // Remove the default padding of the preference list
            rootView.findViewById(android.R.id.list).setPadding(0, 0, 0, 0);
        }

        // Listens for the start and end of topic subscription requests so the switches and topics
        // summary can be refreshed while this screen is shown.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("topic_subscription_request_started");
        intentFilter.addAction("topic_subscription_request_finished");

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                topicUpdateReceiver, intentFilter);

        return rootView;
    }

    /*
     * Preference change listener
     */

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Dispatches on the preference key. Headline and digest switches fall to the default case,
        // which mirrors any Boolean value into SharedStore under the preference's own key and
        // accepts the change.
        String key = preference.getKey();
        NewsLog.d(TAG, "onPreferenceChange - " + key + ": " + newValue);

        switch (key) {
            case KEY_PUSH_NOTIFICATION_MUTE_ALL:
                if (newValue instanceof Boolean) {
                    boolean isMute = (Boolean) newValue;
                    // The stored flag is compared first, so an unchanged value neither writes nor
                    // toggles visibility.
                    boolean stored = SharedStore.getInstance().getBoolean(
                            "key_notification_mute_all", false);
                    if (stored != isMute) {
                        SharedStore.getInstance().setBoolean("key_notification_mute_all",
                                isMute);
                        // Actual notification management is reversed
                        showNotificationPreferences(!isMute);
                    }
                }
                break;
            case KEY_PUSH_NOTIFICATION_FLURRY:
                // Passes the new value straight to the Flurry control manager.
                FlurryNotifyControlManager.setShouldShowNotify(getActivity(), (Boolean) newValue);

                break;
            default:
                if (newValue instanceof Boolean) {
                    SharedStore.getInstance().setBoolean(key, (boolean) newValue);
                    return true;
                }
                break;
        }
        // Returning false tells the framework not to apply the new value to the preference, so
        // only the default Boolean case updates the switch itself.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true when the click was handled. Unknown keys, and version clicks while
        // developer mode cannot open, return false.
        String key = preference.getKey();
        Intent intent;
        NewsLog.d(TAG, "onPreferenceClick key = " + key);

        switch (key) {
            case KEY_VIDEO_AUTOPLAY:
                // The dialog lists the same autoplay labels used for the summary and preselects
                // the stored index. It reports the choice back through onSelected with
                // AUTOPLAY_DIALOG_REQ_ID.
                List<String> options = Arrays.asList(getResources().getStringArray(
                        R.array.video_autoplay_options));
                SingleChoiceDialogFragment dialog =
                        SingleChoiceDialogFragment.getInstance(AUTOPLAY_DIALOG_REQ_ID);

                dialog.setTitle(getResources().getString(R.string.video_autoplay_settings_title));
                dialog.setChoices(options);
                dialog.setButtonStyle(2);
                dialog.setFixedScrollViewHeight(false);
                dialog.setDefaultSelected(ConnectivityUtil.getAutoPlaySetting());
                dialog.setListener(this);
                // The cast assumes the host is SettingsActivity, as do the dashboard and topics
                // cases below.
                dialog.show(((SettingsActivity) getActivity()).getSupportFragmentManager(),
                        "SingleChoiceDialogFragment");
                break;

            case KEY_EXPERIMENT:
                // Starts SettingsActivity again with the experiments action set on the intent.
                intent = new Intent(getActivity(), SettingsActivity.class);
                intent.setAction("com.yahoo.android.newsabu.action.preference.experiments");
                getActivity().startActivity(intent);
                break;

            case KEY_VERSION:
                if (canOpenDevelop) {
                    ++clickCountOfVersion;
                    // Example: clicks one to nine only count, and the tenth adds the developer
                    // entry to the screen.
                    if (clickCountOfVersion == COUNT_TO_OPEN_DEVELOP) {
                        getPreferenceScreen().addPreference(developPreference);
                    }
                } else {
                    return false;
                }
                break;

            case KEY_TYPHOON:
                // Flips the mock typhoon flag and updates the summary label to match.
                boolean isTyphoon = WidgetGroupProcessor.getMockTyphoon();
                if (isTyphoon) {
                    WidgetGroupProcessor.setMockTyphoon(false);
                    findPreference(KEY_TYPHOON).setSummary("關");
                } else {
                    WidgetGroupProcessor.setMockTyphoon(true);
                    findPreference(KEY_TYPHOON).setSummary("開");
                }
                break;

            case KEY_PRIVACY_GDPR:
                ((SettingsActivity) getActivity()).handlePrivacyDashboardClicked();
                break;

            case KEY_PUSH_SUBSCRIBE_TOPICS:
                ((SettingsActivity) getActivity()).getSupportFragmentManager()
                        .beginTransaction()
                        .add(
                                android.R.id.content,
                                new PushTopicSettingFragment(),
                                PushTopicSettingFragment.TAG)
                        .addToBackStack(null)
                        .commit();

                break;
            case KEY_PRIVACY_CA_PRIVACY_NOTICE_LINK:
                onCAPrivacyNoticeLinkClick();
                break;
            case KEY_PRIVACY_YOUR_PRIVACY_CHOICE_LINK:
                onYourPrivacyChoiceLinkClick();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Adds or removes the headline, digest (TW only), Flurry and topics entries together. The
     * headline lookup keeps them from being added twice when they are already in the category.
     */
    private void showNotificationPreferences(boolean shouldShow) {
        if (shouldShow) {
            if (findPreference(KEY_PUSH_NOTIFICATION_TOPIC_HEADLINE) == null) {
                notificationPreference.addPreference(headlinePreference);
                if (isTW) {
                    notificationPreference.addPreference(digestPreference);
                }
                notificationPreference.addPreference(flurryPreference);
                notificationPreference.addPreference(topicsPreference);
            }
        } else {
            // Removing an entry that is not in the category has no effect, so this branch needs no
            // guard.
            notificationPreference.removePreference(headlinePreference);
            if (isTW) {
                notificationPreference.removePreference(digestPreference);
            }
            notificationPreference.removePreference(flurryPreference);
            notificationPreference.removePreference(topicsPreference);
        }
    }

    /*
     * Update notification subscription status at the end of this entire page's life cycle
     */

    @Override
    public void onStop() {
        super.onStop();

        // Subscriptions are written only when the manager is ready, so switch changes made before
        // it finished initializing are not sent.
        if (topicManager.isNotificationFunctionReady()) {
            // Always update headline topic status on stop
            boolean enableHeadlines = headlinePreference.isChecked();
            topicManager.setHeadlineTopicSubscription(enableHeadlines);

            if (digestPreference != null) {
                boolean enableDigest = digestPreference.isChecked();
                topicManager.setDigestTopicSubscription(enableDigest);
            }
        }

        // The Flurry state is saved whether or not the manager is ready.
        if (flurryPreference != null) {
            FlurryNotifyControlManager.setShouldShowNotify(getActivity(), flurryPreference.isChecked());
        }
    }

    /*
     * Topic subscription update handling
     */

    private BroadcastReceiver topicUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Does nothing unless the fragment is attached to its activity.
            if (!isAdded()) {
                return;
            }

            // Rebuilds the topics summary the same way as at setup, falling back to the
            // not-selected text when it is empty.
            if (topicsPreference != null) {
                String topicPreferenceSummary = SettingsFragment.composeTopicsPreferenceSummary(
                        context, topicManager);
                if (topicPreferenceSummary.isEmpty()) {
                    topicsPreference.setSummary(R.string.not_selected);
                } else {
                    topicsPreference.setSummary(topicPreferenceSummary);
                }
            }

            // Switches are reset from the manager, so each request broadcast replaces the shown
            // checked state with the manager's subscription state.
            if (headlinePreference != null) {
                headlinePreference.setChecked(
                        topicManager.isHeadlineTopicSubscribed());
            }

            if (digestPreference != null) {
                digestPreference.setChecked(
                        topicManager.isDigestTopicSubscribed());
            }

            // Only runs when developer mode can be opened.
            if (canOpenDevelop && notificationPreference != null) {
                notificationPreference.setTitle(context.getString(
                        R.string.setting_category_notification));
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in onCreateView and drops the init listener before the
        // view goes away.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicUpdateReceiver);
        topicManager.removeInitListener(this);
        super.onDestroyView();
    }

    /*
     * Message Subscribe Manager Initialization callback
     */

    @Override
    public void onMessageSubscribeManagerInitialized() {
        // Adds the notification category back and removes the placeholder, reversing the not-ready
        // branch of setNotificationPreference.
        settingsScreen.addPreference(notificationPreference);
        settingsScreen.removePreference(notificationInitializingPreference);
    }

    /*
     * Single choice callback
     */

    @Override
    public void onSelected(int requestId, int selectedOptionIndex) {
        switch (requestId) {
            case AUTOPLAY_DIALOG_REQ_ID:
                // Stores the chosen index first, then shows its label through the same mapping
                // used at setup.
                ConnectivityUtil.setAutoPlaySetting(selectedOptionIndex);
                videoPreference.setSummary(getVideoAutoPlaySummary(selectedOptionIndex));
                break;
        }
    }

    /**
     * Cancelling leaves the stored autoplay setting and its summary unchanged.
     */
    @Override
    public void onCanceled(int requestId, int selectedOptionIndex) {
    }
}
