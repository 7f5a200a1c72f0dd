/*
 * Shows the lock screen with the app name in its title and description, and asks for the device
 * credential, either on creation or when the lock button is tapped. isWaitingForCredential is kept
 * in the saved state so a recreated screen does not launch a second prompt. A successful result
 * for request code 100 clears the lock on the accounts and closes the screen.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;

/**
 * Screen shown while the app is locked; it asks for the device credential to unlock the app
 */

public class AppLockActivity extends BaseAuthActivity {
    public static final int DEFAULT_STATE = 0;
    public AppLockManager appLockManager;
    public boolean isWaitingForCredential = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the flag is known before the automatic prompt check
        // below.
        if (savedInstanceState != null) {
            isWaitingForCredential = savedInstanceState.getBoolean("is_waiting_for_credential");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_app_lock);

        appLockManager = AppLockManager.getInstance();
        final CharSequence appName = AccountHelper.getAppName(this);

        final TextView tvAppLockMessage = findViewById(R.id.app_lock_title);
        tvAppLockMessage.setText(getString(R.string.phoenix_app_lock_message, appName));

        final TextView tvAppLockDesc = findViewById(R.id.app_lock_desc);
        tvAppLockDesc.setText(getString(R.string.phoenix_app_lock_desc, appName));

        final View viewAppLockTrigger = findViewById(R.id.app_lock_button);
        viewAppLockTrigger.setOnClickListener(v -> startAppLockFlow());

        // In multi-window mode nothing is launched automatically; the user must tap the button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            return;
        }

        if (appLockManager.isDeviceSecure(this)) {
            // A prompt launched before recreation is still pending, so launching another would
            // stack two prompts.
            if (isWaitingForCredential) {
                return;
            }

            isWaitingForCredential = true;

            startAppLockFlow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no device credential there is nothing to unlock with, so the screen just closes.
        if (!appLockManager.isDeviceSecure(this)) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_waiting_for_credential", isWaitingForCredential);
    }

    /**
     * Asks the user for the device credential
     */
    @VisibleForTesting
    public void startAppLockFlow() {
        // Only a build codename of "Q" uses the callback path; every other build uses the
        // result-based prompt whose request code 100 onActivityResult matches.
        if (Build.VERSION.CODENAME.equals("Q")) {
            appLockManager.authenticateWithDeviceCredential(this, new AppLockBiometricCallback(this));
        } else {
          appLockManager.launchDeviceCredentialPrompt(this, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or another request code leaves the screen open and the flag
        // unchanged.
        if (requestCode == 100
                && resultCode == RESULT_OK) {
            AnalyticsTracker.getInstance().logUserEvent("phnx_app_lock_resolved", null);

            isWaitingForCredential = false;

            // Remove the lock from the accounts because the lock has been resolved
            AppLockManager.getInstance().setAppLockForAccounts(getApplicationContext(), false);

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a credential exists, back cannot dismiss the lock.
        if (appLockManager.isDeviceSecure(this)) {
            Toast.makeText(this, R.string.phoenix_app_lock_authentication_required, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}
