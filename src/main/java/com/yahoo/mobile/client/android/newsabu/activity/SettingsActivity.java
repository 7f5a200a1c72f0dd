/*
 * Hosts the settings screens. onCreate picks one fragment from the launch intent and places it in
 * the content view. initActionBar puts a custom title view into the framework action bar, and that
 * view also acts as a back button. Callers set or read the title through the public setters and
 * getter, which do nothing or return null when there is no action bar.
 * handlePrivacyDashboardClicked builds a privacy dashboard request from the signed-in account and
 * opens the returned URI when PrivacyManager reports success.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.privacy.PrivacyManager;
import com.quatador.mobile.privacy.PrivacySession;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.fragment.ExperimentSettingsFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.settings.PushTopicSettingFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.settings.SettingsFragment;
import com.yahoo.mobile.common.util.FujiUiUtils;

public class SettingsActivity extends FragmentActivity {
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_SETTINGS_CATEGORY = "settings_category";
    public static final String ACTION_EXPERIMENT = "com.yahoo.android.newsabu.action.preference.experiments";
    public static final int LAUNCH_TYPE_DEFAULT = 0;
    public static final int LAUNCH_TYPE_PUSH_TOPIC_SETTING = 1;
    private TextView actionBarTitle;
    private PrivacySession.Callback callbackPrivacyDashboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FujiUiUtils.setStatusBarColor(this, getWindow(), R.color.yahoo_color_statusbar);
        initActionBar();

        // The experiment action wins over KEY_TYPE. A missing KEY_TYPE reads as 0, so anything but
        // LAUNCH_TYPE_PUSH_TOPIC_SETTING shows SettingsFragment through the framework fragment
        // manager. The push topic screen goes through the support manager and is told it was
        // launched from a dialog.
        if (ACTION_EXPERIMENT.equals(getIntent().getAction())) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new ExperimentSettingsFragment()).commit();
        } else if (getIntent().getIntExtra(KEY_TYPE, 0) != LAUNCH_TYPE_PUSH_TOPIC_SETTING) {    // default
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        } else {  // show push topic setting
            PushTopicSettingFragment settingFragment = new PushTopicSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_launch_from_dialog", true);
            settingFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settingFragment).commit();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home acts as back, and true is returned for every item, so each is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With no framework action bar, actionBarTitle stays null and the title methods do
        // nothing.
        if (actionBar != null) {
            actionBar.setElevation(getResources().getDimensionPixelSize(R.dimen.header_elevation));
            actionBar.setBackgroundDrawable(FujiUiUtils.getGradientDrawable(ContextCompat.getColor(this, R.color.bg_actionbar_setting_start), ContextCompat.getColor(this, R.color.bg_actionbar_setting_end)));
            actionBar.setIcon(R.drawable.ic_fuji_back);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_settings, null);
            actionBarTitle = (TextView) actionBarView.findViewById(R.id.menu_back);
            actionBarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    public void setActionBarTitle(@StringRes int resId) {
        if (actionBarTitle != null) {
            actionBarTitle.setText(resId);
        }
    }

    public void setActionBarTitle(CharSequence text) {
        if (actionBarTitle != null) {
            actionBarTitle.setText(text);
        }
    }

    @Nullable
    public CharSequence getActionBarTitle() {
        if (actionBarTitle != null) {
            return actionBarTitle.getText();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any option item closes the screen before the default handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void handlePrivacyDashboardClicked() {
        // The callback is created on first use and reused by later requests, and it shares one
        // error runnable.
        if (callbackPrivacyDashboard == null) {
            final Context context = SettingsActivity.this;
            callbackPrivacyDashboard = new PrivacySession.Callback() {
                private Runnable showErrorRunnable = new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.error_loading, Toast.LENGTH_SHORT).show();
                    }
                };

                @Override
                public void success(PrivacySession.Response response) {
                    // The dashboard opens in a Custom Tab tinted with the default category color.
                    // If that throws, a plain VIEW intent is tried, and if that also throws, an
                    // error toast is shown.
                    try {
                        // open the dashboard in a Custom Tab, falling back to a plain VIEW intent
                        int toolbarColor = FujiUiUtils.getCategoryDefaultStartColor(context);
                        new CustomTabsIntent.Builder()
                                .setToolbarColor(toolbarColor)
                                .build()
                                .launchUrl(context, response.uri);

                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, response.uri);
                            startActivity(intent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // Toasts go through runOnUiThread so they are shown on the main thread
                            // whichever thread delivers the callback.
                            runOnUiThread(showErrorRunnable);
                        }
                    }
                }

                @Override
                public void failure(Exception e) {
                    runOnUiThread(showErrorRunnable);
                }
            };
        }

        // check login status, get username and account
        PrivacySession.Request.Builder builder = PrivacySession.Request.builder(SettingsActivity.this);
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();

        // prepopulate the privacy dashboard request with username
        String username = accountManager.getUsername();
        if (username != null) {
            builder.loginHint(username);
        }

        // prepopulate the privacy dashboard request with the IAccount object
        IAccount account = accountManager.getAccount();
        if (account != null) {
            builder.privacyAccount(account);

            // prepopulate the request with a brand key
            String brand = account.getBrand();
            if (brand != null) {
                builder.brand(brand);
            }
        }

        PrivacySession.Request privacyRequest = builder
                .callback(callbackPrivacyDashboard)
                .build();
        // The outcome arrives later through the success or failure method of
        // callbackPrivacyDashboard.
        PrivacyManager.prepareDashboard(privacyRequest);
    }
}
