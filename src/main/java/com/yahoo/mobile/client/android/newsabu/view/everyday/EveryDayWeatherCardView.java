/*
 * Weather card whose More action opens the app named by YAHOO_WEATHER when it can be launched, or
 * its store page otherwise, and whose More label says which of the two will happen.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.AppManager;

public class EveryDayWeatherCardView extends WeatherCardView {

    private final String YAHOO_WEATHER = "com.yahoo.mobile.client.android.weather";
    private TextView tvMore;

    public EveryDayWeatherCardView(Context context, OnButtonsClickListener onButtonsClickListener, @NonNull String source) {
        super(context, onButtonsClickListener, source);
        // Looked up after the superclass constructor, which must already have set root.
        tvMore = (TextView) root.findViewById(R.id.tvMore);
    }

    @Override
    public boolean onMoreClicked() {
        Context context = getContext();
        // Returns false, leaving More to the caller, when the view's context is not a
        // FragmentActivity.
        if (!(context instanceof FragmentActivity)) {
            return false;
        }

        // An intent means the app can be launched: start it, returning false if the launch throws;
        // with no intent the store page is opened and the click counts as handled.
        Intent intent = AppManager.getInstance().getLaunchIntent(context, YAHOO_WEATHER);
        if (intent != null) {
            try {
                this.context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            AppManager.getInstance().openAppStore(this.context, YAHOO_WEATHER);
            return true;
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        Context context = getContext();
        // Repeats the launch-intent check so the label matches what onMoreClicked will do.
        if (AppManager.getInstance().getLaunchIntent(context, YAHOO_WEATHER) != null) {
            tvMore.setText(context.getString(R.string.msg_open_app, context.getString(R.string.app_name_yahoo_weather)));
        } else {
            tvMore.setText(context.getString(R.string.msg_get_app, context.getString(R.string.app_name_yahoo_weather)));
        }
    }

}
