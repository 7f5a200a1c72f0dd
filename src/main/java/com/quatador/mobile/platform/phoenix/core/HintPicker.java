/*
 * Launches the Google Play services phone-number hint picker and reads back the chosen number. The
 * constructor builds an auto-managed credentials client and prepares the picker PendingIntent,
 * startHintPicker launches it with request code 2777, and the host activity passes its result into
 * getCredentialId.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Objects;

public class HintPicker implements GoogleApiClient.OnConnectionFailedListener {
    public FragmentActivity activity;
    public PendingIntent hintIntent;

    public HintPicker(FragmentActivity activity) {
        this.activity = activity;
        // enableAutoManage binds the client's connect and disconnect to the activity's lifecycle
        // and routes connection failures to this object.
        GoogleApiClient mCredentialsApiClient = new GoogleApiClient.Builder(this.activity)
                .enableAutoManage(this.activity, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        hintIntent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest);
    }

    public void startHintPicker() throws IntentSender.SendIntentException {
        // 2777 must match the request code checked in getCredentialId, or the result is ignored.
        activity.startIntentSenderForResult(hintIntent.getIntentSender(),
                2777, null, 0, 0, 0);
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Objects.toString(connectionResult);
    }

    public String getCredentialId(int requestCode, Intent data) {
        if (data != null && requestCode == 2777 &&
                data.getParcelableExtra(Credential.EXTRA_KEY) != null &&
                data.getParcelableExtra(Credential.EXTRA_KEY) instanceof Credential) {
            return ((Credential) data.getParcelableExtra(Credential.EXTRA_KEY)).getId();
        }
        // An empty string stands for no hint: missing data, another request code, or an extra that
        // is absent or not a Credential.
        return "";
    }
}
