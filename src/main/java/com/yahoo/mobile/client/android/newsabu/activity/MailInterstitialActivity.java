/*
 * Interstitial asking whether to read mail in the mail app or on mobile web, opened for a result
 * through launch. Choosing the app starts the launch intent from AppManager, or opens the store
 * page when there is none, then finishes without setting a result. Choosing mobile stores
 * "ShowMailInterstitial" as false and returns RESULT_OK. A touch release not consumed by a view
 * closes the screen.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.AppManager;
import com.yahoo.mobile.common.util.Yi13nUtils;

public class MailInterstitialActivity extends FragmentActivity {
    public static final String MAIL_SELECTOR_SCREEN = "hrmailselector";

    /**
     * ActivityResultConstants.MAIL_INTERSTITIAL is the request code, so the caller's
     * onActivityResult can tell this result apart. Finishing without setResult reports
     * RESULT_CANCELED.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MailInterstitialActivity.class);
        activity.startActivityForResult(intent, ActivityResultConstants.MAIL_INTERSTITIAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mail_interstitial_activity);

        initButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initButtons() {
        TextView installView = (TextView) findViewById(R.id.installAppTextView);
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to mail app page
                Intent intent = AppManager.getInstance().getLaunchIntent(MailInterstitialActivity.this, "com.yahoo.mobile.client.android.mail");
                if (intent == null) {
                    // Not installed: open the store page
                    AppManager.getInstance().openAppStore(MailInterstitialActivity.this, "com.yahoo.mobile.client.android.mail");
                } else {
                    startActivity(intent); // Already installed
                }

                // logging
                logSelectMailMode("app");
                finish();
            }
        });

        TextView mobileView = (TextView) findViewById(R.id.mailMobileTextView);
        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bypass the interstitial and explicitly choose mobile
                SharedStore.getInstance().setBoolean("ShowMailInterstitial", false);
                logSelectMailMode("web");

                // When embedded in a parent activity the result is set on the parent, otherwise on
                // this activity.
                if (getParent() == null) {
                    setResult(RESULT_OK, new Intent());
                } else {
                    getParent().setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift that reaches the activity closes it with no result, which the caller
        // sees as cancelled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void logSelectMailMode(String mode) {
        Yi13nUtils.EventParams extraParams = new Yi13nUtils.EventParams();
        extraParams.addToStore("type", mode);
    }
}
