/*
 * Turns the extras written by the PrivacyLink intent builders into a PrivacySession request and
 * passes it to the PrivacyManager prepare call chosen by linkType. The session callback then
 * either opens the returned URI in a Custom Tab or shows a one-button error dialog. The request is
 * built and prepared in onCreate, so this happens again each time the activity is created.
 */
package com.quatador.mobile.privacy;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.quatador.mobile.privacy.links.R;

import java.util.Map;

/**
 * Opens a privacy link whose type, account and brand are read from the launching intent's extras.
 */

public class PrivacyLinkActivity extends AppCompatActivity {

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_link_activity);
        // Defaults to -1 when the extra is absent. Like 0, 5 and 6, this matches no case below, so
        // no request is prepared and only the layout is shown.
        int linkType = getIntent().getIntExtra("com.quatador.mobile.privacy.linkType", -1);
        String loginHint = getIntent().getStringExtra("com.quatador.mobile.privacy.loginHint");
        String guid = getIntent().getStringExtra("com.quatador.mobile.privacy.guid");
        String brand = getIntent().getStringExtra("com.quatador.mobile.privacy.brand");
        // The unchecked cast relies on PrivacyLink having stored a HashMap of strings. A missing
        // extra gives null headers.
        Map<String, String> authorizationHeaders = (Map<String, String>) getIntent().getSerializableExtra("com.quatador.mobile.privacy.authenticationHeader");

        PrivacySession.Callback sessionCallback = new PrivacySession.Callback() {
            @Override
            public void success(PrivacySession.Response response) {
                // The callback may run off the main thread, so the launch is wrapped in
                // runOnUiThread. That call runs the work at once when already on the main thread.
                runOnUiThread(() ->
                {
                    Intent tabIntent = new CustomTabsIntent.Builder()
                            .build().intent;
                    Uri oauthUri = response.uri;
                    tabIntent.setData(oauthUri);
                    startActivity(tabIntent);
                });
            }

            @Override
            public void failure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String error = getResources().getString(R.string.privacy_try_again_error);
                        final Dialog dialog = new Dialog(PrivacyLinkActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.privacy_custom_dialog_one_button);
                        final View title = dialog.findViewById(R.id.privacy_custom_dialog_title);
                        title.setVisibility(View.GONE);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        final TextView errorText = dialog.findViewById(R.id.privacy_custom_dialog_message);
                        errorText.setText(error);
                        Button dismissButton = dialog.findViewById(R.id.privacy_custom_dialog_button);
                        dismissButton.setText(android.R.string.ok);

                        // The dismiss listener receives both this activity and the dialog. With
                        // cancelling and outside touches disabled below, the button is the only
                        // way to close the dialog.
                        dismissButton.setOnClickListener(new DismissAndFinishListener(PrivacyLinkActivity.this, dialog));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                        // Skips showing the dialog on an activity that is already finishing, which
                        // can happen when the failure arrives late.
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                });
            }
        };

        IPrivacyAccount account = new IPrivacyAccount() {
            @Override
            public String getGUID() {
                // Empty and absent GUIDs both read as null, matching the builder, which already
                // omits empty ones.
                return TextUtils.isEmpty(guid) ? null : guid;
            }

            @Override
            public Map<String, String> getAuthorizationHeaders() {
                return authorizationHeaders;
            }
        };

        PrivacySession.Request.Builder builder = PrivacySession.Request.builder(getApplicationContext())
                .loginHint(loginHint)
                .privacyAccount(account)
                .callback(sessionCallback);

        // Brand is set only when the extra was present; otherwise brand is never called on the
        // request builder.
        if(brand != null){
            builder.brand(brand);
        }
        PrivacySession.Request request = builder.build();

        // Each case number matches a linkType set by a PrivacyLink builder. Whichever prepare call
        // runs delivers its result through sessionCallback.
        switch (linkType) {
            case 1:
                PrivacyManager.prepareDashboard(request);
                break;
            case 2:
                PrivacyManager.prepareDoNotSellLink(request);
                break;
            case 3:
                PrivacyManager.preparePartnerConsentLink(request);
                break;
            case 4:
                PrivacyManager.prepareEECCConsentLink(request);
                break;
            case 7:
                PrivacyManager.prepareMailConsentsLink(request);
                break;
            case 8:
                PrivacyManager.prepareYourPrivacyChoicesLink(request);
                break;
            case 9:
                PrivacyManager.prepareCAPrivacyNoticeLink(request);
                break;
        }
    }
}
