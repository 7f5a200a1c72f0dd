/*
 * Settings screen with two switches, account lock and app lock, plus a timeout radio group shown
 * only while app lock is on, all backed by the AppLockManager singleton. Turning a lock on saves
 * it at once. Turning it off first launches the device credential prompt; onActivityResult then
 * saves off on success or sets it back on otherwise. onResume re-reads stored state into the
 * switches, so they match what was saved after a prompt returns. On a secure device that cannot
 * use device credentials, onResume disables both locks.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

/**
 * Configure Phoenix Application-level security for sign in actions.
 */
public class SecurityActivity extends BaseAuthActivity {

    public static final int REQUEST_NONE = 0;
    /**
     * Request codes for the credential prompts; onActivityResult tells the two prompts apart by
     * them.
     */
    private static final int REQUEST_CONFIGURE_ACCOUNT_LOCK = 123;
    private static final int REQUEST_CONFIGURE_APP_LOCK = 234;

    public Toolbar toolbar;
    public SwitchCompat accountLockSwitch;
    public SwitchCompat appLockSwitch;
    public LinearLayout timeoutConfigLayout;
    public RadioGroup timeoutIntervalGroup;

    public AppLockManager securityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        securityManager = AppLockManager.getInstance();

        setContentView(R.layout.phoenix_security);
        toolbar = findViewById(R.id.phoenix_security_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new SecurityClickListener(this, 1));


        accountLockSwitch = findViewById(R.id.account_security_switch);
        accountLockSwitch.setOnClickListener(new ClickHandler(this, 4));
        appLockSwitch = findViewById(R.id.app_security_switch);
        appLockSwitch.setOnClickListener(new SecurityClickListener(this, 0));

        timeoutConfigLayout = findViewById(R.id.phoenix_security_configure_timeout);
        timeoutIntervalGroup = findViewById(R.id.phoenix_security_timeout_interval_group);
        timeoutIntervalGroup.setOnCheckedChangeListener(new AppLockIntervalListener(this));

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.trackEvent("phnx_sec_settings_shown", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switches stay live when the device has no lock screen or supports device
        // credentials. A secure device without device-credential support gets both locks and app
        // lock for accounts turned off. The interval is reset to ONE_MINUTE, and the controls are
        // disabled and hidden.
        if (!securityManager.isDeviceSecure(this) ||
                securityManager.isDeviceCredentialSupported(this)) {
            accountLockSwitch.setChecked(securityManager.isAccountLockEnabled(this));
            appLockSwitch.setChecked(securityManager.isAppLockEnabled(this));
            updateTimeoutViews();
        } else {
            securityManager.setAccountLock(this, false);
            securityManager.setAppLock(this, false);
            securityManager.setAppLockForAccounts(this, false);
            securityManager.setAppLockInterval(this, TimeoutIntervals.ONE_MINUTE.value());
            accountLockSwitch.setEnabled(false);
            appLockSwitch.setEnabled(false);
            timeoutConfigLayout.setVisibility(View.GONE);
            timeoutIntervalGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK switches a lock off; any other result, such as a cancelled prompt, sets
        // it back on. onResume runs after this and refreshes the switches from the stored values.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CONFIGURE_ACCOUNT_LOCK) {
                AnalyticsTracker.getInstance().trackEvent("phnx_account_lock_off", null);
                securityManager.setAccountLock(this, false);
            } else if (requestCode == REQUEST_CONFIGURE_APP_LOCK) {
                AnalyticsTracker.getInstance().trackEvent("phnx_app_lock_off", null);
                securityManager.setAppLock(this, false);
            }
        } else {
            if (requestCode == REQUEST_CONFIGURE_ACCOUNT_LOCK) {
                securityManager.setAccountLock(this, true);
            } else if (requestCode == REQUEST_CONFIGURE_APP_LOCK) {
                securityManager.setAppLock(this, true);
            }
        }
    }

    /**
     * switch_.isChecked() is read as the requested state. On an insecure device the switch is
     * unchecked and a settings dialog is shown. Unchecked means turning the lock off, which needs
     * the credential prompt first; checked enables the lock directly.
     */
    public void onAccountLockToggle(SwitchCompat switch_) {
        if (!securityManager.isDeviceSecure(this)) {
            AccountErrorHelper.showSecuritySettingsDialog(this);
            switch_.setChecked(false);
        } else if (!switch_.isChecked()) {
            securityManager.launchDeviceCredentialPrompt(this, REQUEST_CONFIGURE_ACCOUNT_LOCK);
        } else {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.trackEvent("phnx_account_lock_on", null);
            securityManager.setAccountLock(this, true);
        }
    }

    /**
     * Follows the same rules as onAccountLockToggle; enabling app lock also shows the timeout
     * controls.
     */
    public void onAppLockToggled(SwitchCompat switch_) {
        if (!securityManager.isDeviceSecure(this)) {
            AccountErrorHelper.showSecuritySettingsDialog(this);
            switch_.setChecked(false);
        } else if (!switch_.isChecked()) {
            securityManager.launchDeviceCredentialPrompt(this, REQUEST_CONFIGURE_APP_LOCK);
        } else {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.trackEvent("phnx_app_lock_on", null);
            securityManager.setAppLock(this, true);
            updateTimeoutViews();
        }
    }

    /**
     * Maps the checked radio button id to a TimeoutIntervals entry and stores its value as the
     * lock interval.
     */
    public void onSelectAppLockInterval(int checkedId) {
        final long interval = TimeoutIntervals.lookup(checkedId).value();
        securityManager.setAppLockInterval(this, interval);
    }

    @VisibleForTesting
    public void updateTimeoutViews() {
        if (appLockSwitch.isChecked()) {
            timeoutConfigLayout.setVisibility(View.VISIBLE);
            int selectedIntervalId = TimeoutIntervals.get(securityManager.getLockInterval(this)).viewId();
            timeoutIntervalGroup.check(selectedIntervalId);
        } else {
            timeoutConfigLayout.setVisibility(View.GONE);
        }

    }

}
