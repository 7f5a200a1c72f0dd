/*
 * Registers a new account from a phone number chosen in the Android hint picker. onCreate opens
 * the picker once, onActivityResult passes the chosen number into a sign-up flow with spec
 * "phoneregwithnodata", and that flow's result is returned to this activity's caller. The shown
 * flag is saved across recreation so the picker is not opened twice.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.strings.KeyFormatter;

import java.util.HashMap;

// Progressive Account registration with phone number by querying from Android Phone Hint Picker.
public class ProgressiveRegActivity extends BaseAuthActivity {

    public boolean isPhoneSelectorShown = false;
    public HintPicker phoneSelector;

    @Override
    public void finish() {
        // Transition values of 0,0 close the activity without an animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2777) {
            // 1001 is accepted as well as RESULT_OK; any other code ends the activity without
            // setting a result.
            if (resultCode != RESULT_OK && resultCode != 1001) {
                finish();
            } else {
                String credentialId = phoneSelector.getCredentialId(requestCode, data);
                HashMap<String, String> customParams = KeyFormatter.singletonMap("phone", credentialId);

                Auth.AuthBuilder builder = new Auth.SignUp()
                        .setSpecId("phoneregwithnodata");
                builder.customQueryParams = customParams;
                // Request code 9004 routes the sign-up result to the branch below.
                startActivityForResult(builder.buildIntent(ProgressiveRegActivity.this), 9004);
            }
        } else if (requestCode == 9004) {
            // The sign-up's result code and data are passed through unchanged.
            setResult(resultCode, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prog_reg_activity);

        if (savedInstanceState != null) {
            isPhoneSelectorShown = savedInstanceState.getBoolean("saved_is_phone_selector_shown");
        }

        phoneSelector = new HintPicker(this);
        if (!isPhoneSelectorShown) {
            // Set before starting, so a recreated activity restores true and skips the picker; if
            // the start throws, the activity finishes.
            isPhoneSelectorShown = true;
            try {
                phoneSelector.startHintPicker();
            } catch (IntentSender.SendIntentException e) {
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("saved_is_phone_selector_shown", isPhoneSelectorShown);
        super.onSaveInstanceState(outState);
    }
}
