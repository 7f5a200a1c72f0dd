/*
 * Shows three privacy switches for the signed-in user, loads their values through a service
 * request and sends changed values back when the fragment stops. When the view is created, it
 * registers four local broadcast receivers, replaces the action bar title and starts a fetch. The
 * switches stay disabled until a fetch or update broadcast re-enables them, and a fetch success
 * also sets their checked states. A shared settingsChanged flag, set by any switch toggle, decides
 * whether onStop sends an update. If no user is signed in, onStart opens the sign-in screen once,
 * and the next start without a login pops the back stack.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.activity.SettingsActivity;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorService;
import com.yahoo.mobile.client.android.newsabu.io.service.ServiceUtils;
import com.yahoo.mobile.common.util.NewsLog;

public class PrivacySettingsFragment extends Fragment implements HomerunAccountManager.AccountStateListener {
    public final static String TAG = "PrivacySettingsFragment";
    private HomerunAccountManager accountManager;
    /**
     * True between opening the sign-in screen in onStart and the next login, logout or repeated
     * onStart. It lets onStart tell a first visit without an account apart from a return from
     * sign-in that left the user signed out.
     */
    private boolean excutingLogin = false;
    /**
     * Dirty flag read by updateSettings. Any switch toggle sets it, and it is cleared only once
     * the service start succeeds, so a refused start leaves it set for the next onStop.
     */
    private boolean settingsChanged = false;

    private RelativeLayout containerThumbnail;
    private RelativeLayout containerFollow;
    private RelativeLayout containerYoucard;

    private LinearLayout groupBadge;
    private TextView tvBadgeTitle;
    private TextView tvBadgeSummary;
    private Switch swBadge;

    private LinearLayout groupFollow;
    private TextView tvFollowTitle;
    private TextView tvFollowSummary;
    private Switch swFollow;

    private LinearLayout groupYoucard;
    private TextView tvYoucardTittle;
    private TextView tvYoucardSummary;
    private Switch swYoucard;
    private CharSequence originalActionBarTitle;

    /**
     * Shared by all three switches. setChecked also triggers it when the state actually changes,
     * so applying fetched values can mark the settings as changed too.
     */
    private CompoundButton.OnCheckedChangeListener settingCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            settingsChanged = true;
        }
    };

    /**
     * Sends a fetch request carrying the signed-in user's GUID and disables the switches until a
     * fetch broadcast arrives. The isAdded check stops a call from onLogin from running while the
     * fragment is not attached. With no user signed in, nothing is sent and the switches keep
     * their state.
     */
    private void fetchSettings() {
        if (accountManager.isUserLoggedIn() && isAdded()) {
            disableUI();

            Context context = getContext();
            String guid = accountManager.getAccount().getGUID();
            Intent intent = new Intent(context, ProcessorService.class);
            intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS");
            intent.putExtra("key_privacy_user_guid", guid);
            ServiceUtils.startServiceSafely(context, intent);
        }
    }

    /**
     * Runs from onStop. It sends only the follow and badge switch states, and the youcard value is
     * not included. Nothing is sent when no switch changed or no user is signed in.
     */
    private void updateSettings() {
        if (settingsChanged && accountManager.isUserLoggedIn()) {
            disableUI();

            Context context = getContext();
            String guid = accountManager.getAccount().getGUID();
            Intent intent = new Intent(context, ProcessorService.class);
            intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS");
            intent.putExtra("key_privacy_user_guid", guid);
            intent.putExtra("key_privacy_following_channels", swFollow.isChecked());
            intent.putExtra("key_privacy_checkin_badges", swBadge.isChecked());
            // settingsChanged is cleared only if starting the service reported success, so a
            // refused start is attempted again on the next stop.
            if (ServiceUtils.startServiceSafely(context, intent)) {
                settingsChanged = false;
            }
        }
    }

    private void disableUI() {
        swBadge.setEnabled(false);
        swFollow.setEnabled(false);
        swYoucard.setEnabled(false);
    }

    private void enableUI() {
        swBadge.setEnabled(true);
        swFollow.setEnabled(true);
        swYoucard.setEnabled(true);
    }

    /**
     * Applies the three fetched values, treating each missing extra as false, then re-enables the
     * switches. The isAdded check skips broadcasts that reach a detached fragment.
     */
    private BroadcastReceiver fetchSettingsSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                boolean badge = intent.getBooleanExtra("key_privacy_checkin_badges", false);
                boolean follow = intent.getBooleanExtra("key_privacy_following_channels", false);
                boolean youcard = intent.getBooleanExtra("key_privacy_youcard_followers", false);
                NewsLog.d(TAG, "fetch success, badge: " + badge + ", follow: " + follow + ", youcard: " + youcard);
                swBadge.setChecked(badge);
                swFollow.setChecked(follow);
                swYoucard.setChecked(youcard);
                enableUI();
            }
        }
    };

    /**
     * This receiver and both update receivers only re-enable the switches, leaving their checked
     * states unchanged.
     */
    private BroadcastReceiver fetchSettingsFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                enableUI();
            }
        }
    };

    private BroadcastReceiver updateSettingsSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                enableUI();
            }
        }
    };

    private BroadcastReceiver updateSettingsFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                enableUI();
            }
        }
    };

    /**
     * Called from onCreateView and undone in onDestroyView, so the receivers live only as long as
     * the view whose switches they touch. Each action string must match the one used by whatever
     * sends the broadcast.
     */
    private void registerReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.registerReceiver(fetchSettingsSuccessReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS_SUCCESS"));
        manager.registerReceiver(fetchSettingsFailureReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS_FAILURE"));
        manager.registerReceiver(updateSettingsSuccessReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS_SUCCESS"));
        manager.registerReceiver(updateSettingsFailureReceiver, new IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS_FAILURE"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.unregisterReceiver(fetchSettingsSuccessReceiver);
        manager.unregisterReceiver(fetchSettingsFailureReceiver);
        manager.unregisterReceiver(updateSettingsSuccessReceiver);
        manager.unregisterReceiver(updateSettingsFailureReceiver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so login and logout callbacks reach the
        // fragment for its whole lifetime, not just while its view exists.
        accountManager = HomerunAccountManager.getInstance();
        accountManager.addListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view;
        view = inflater.inflate(R.layout.fragment_privacy_settings, container, false);

        containerThumbnail = (RelativeLayout) view.findViewById(R.id.rlBadge);
        containerFollow = (RelativeLayout) view.findViewById(R.id.rlFollow);
        containerYoucard = (RelativeLayout) view.findViewById(R.id.rlYoucard);

        groupBadge = (LinearLayout) view.findViewById(R.id.groupBadge);
        tvBadgeTitle = (TextView) groupBadge.findViewById(android.R.id.title);
        tvBadgeSummary = (TextView) groupBadge.findViewById(android.R.id.summary);
        tvBadgeTitle.setText(R.string.privacy_settings_badge_title);
        tvBadgeSummary.setText(R.string.privacy_settings_badge_summary);

        groupFollow = (LinearLayout) view.findViewById(R.id.groupFollow);
        tvFollowTitle = (TextView) groupFollow.findViewById(android.R.id.title);
        tvFollowSummary = (TextView) groupFollow.findViewById(android.R.id.summary);
        tvFollowTitle.setText(R.string.privacy_settings_follow_title);
        tvFollowSummary.setText(R.string.privacy_settings_follow_summary);

        groupYoucard = (LinearLayout) view.findViewById(R.id.groupYoucard);
        tvYoucardTittle = (TextView) groupYoucard.findViewById(android.R.id.title);
        tvYoucardSummary = (TextView) groupYoucard.findViewById(android.R.id.summary);
        tvYoucardTittle.setText(R.string.privacy_settings_youcard_title);
        tvYoucardSummary.setText(R.string.privacy_settings_youcard_summary);

        swBadge = (Switch) view.findViewById(R.id.switch1);
        swFollow = (Switch) view.findViewById(R.id.switch2);
        swYoucard = (Switch) view.findViewById(R.id.switch3);

        swBadge.setOnCheckedChangeListener(settingCheckedChangeListener);
        swFollow.setOnCheckedChangeListener(settingCheckedChangeListener);
        swYoucard.setOnCheckedChangeListener(settingCheckedChangeListener);

        // Assumes the host is SettingsActivity. The old title is kept so onDestroyView can put it
        // back.
        SettingsActivity activity = (SettingsActivity) getActivity();
        originalActionBarTitle = activity.getActionBarTitle();
        activity.setActionBarTitle(R.string.privacy_settings_title);

        // Receivers are registered before fetchSettings runs, so the result broadcast of this
        // fetch has a receiver waiting for it.
        registerReceivers();

        fetchSettings();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountManager.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the title saved in onCreateView and drops the receivers registered there,
        // matching the setup done in onCreateView.
        SettingsActivity activity = (SettingsActivity) getActivity();
        activity.setActionBarTitle(originalActionBarTitle);
        unregisterReceivers();
    }

    @Override
    public void onLogin(String yid) {
        // A login ends the sign-in flow, so the flag is cleared and the user's settings are
        // loaded.
        excutingLogin = false;
        fetchSettings();
    }

    @Override
    public void onLogout() {
        excutingLogin = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: the first start with no account sets excutingLogin and opens sign-in. If the
        // user returns still signed out, the second start finds the flag set, clears it and pops
        // this fragment off the back stack. A login in between clears the flag through onLogin, so
        // the next start takes the signed-in branch.
        if (!accountManager.isUserLoggedIn()) {
            if (!excutingLogin) {
                excutingLogin = true;
                accountManager.openSignInScreen();
            } else {
                excutingLogin = false;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            // When signed in, only the badge and follow rows are shown. The youcard row stays
            // hidden even though the fetch still sets its switch.
            containerThumbnail.setVisibility(View.VISIBLE);
            containerFollow.setVisibility(View.VISIBLE);
            containerYoucard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen is the save point: any changed switches are sent here, before the
        // view may be destroyed.
        updateSettings();
    }
}
