/*
 * Shows a vertical list of weather alerts, with one inflated row per alert holding a title and a
 * summary, and forwards row taps to a GroupCardView.Listener. setContents rebuilds the rows from
 * the given list and tags each row with its Alert, so one shared click handler can read the alert
 * back from the tapped row. clearItemView detaches each row's tag and handler before removing the
 * rows. clear also drops the stored context, alert list and both listeners.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherAlerts;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WeatherAlertsView extends LinearLayout {

    private Context context;
    private List<WeatherAlerts.Alert> mAlerts;
    private GroupCardView.Listener listener;

    /**
     * All rows share this one handler. It takes the Alert from the tapped row's tag and does
     * nothing when that tag is null or no listener has been set.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeatherAlerts.Alert alert = (WeatherAlerts.Alert)v.getTag();
            if((alert != null) && (listener != null)){
                listener.onWeatherAlertClicked(alert.pageUrl,
                        alert.url,
                        alert.title,
                        alert.summary,
                        alert.name);
            }
        }
    };

    public WeatherAlertsView(Context context) {
        super(context);
        init(context);
    }

    public WeatherAlertsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherAlertsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void clear() {
        clearItemView();

        context = null;
        mAlerts = null;
        listener = null;
        itemClickListener = null;
    }

    public List<WeatherAlerts.Alert> getAlerts() {
        return mAlerts;
    }

    /**
     * A null list returns early and leaves the current rows in place, while an empty list removes
     * every row. Rows are built with the context saved by init.
     */
    public void setContents(List<WeatherAlerts.Alert> alerts) {

        if (null == alerts) {
            return;
        }

        clearItemView();

        mAlerts = alerts;

        for (WeatherAlerts.Alert mAlert : mAlerts) {

            ItemView itemView = new ItemView(context);
            itemView.setTitle(mAlert.title);
            // A non-empty location list becomes the summary text; otherwise the alert's own
            // summary is shown.
            if(!mAlert.location.isEmpty()){
                itemView.setSummary(locationToSummary(mAlert.location));
            }else {
                itemView.setSummary(mAlert.summary);
            }
            itemView.setTag(mAlert);
            itemView.setOnClickListener(itemClickListener);
            addView(itemView);
        }
    }

    public void setListener(GroupCardView.Listener listener) {
        this.listener = listener;
    }

    /**
     * Casts every child to ItemView, so only ItemView rows may ever be added to this layout.
     */
    private void clearItemView() {
        int count = getChildCount();
        for (int i=0 ; i<count ; i++) {
            ItemView itemView = (ItemView)getChildAt(i);
            itemView.setTag(null);
            itemView.setOnClickListener(null);
        }
        removeAllViews();
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Joins the location names with the separator string resource, and uses the literal only when
     * getResources returns null. With separator "," and names ["A","B"], the loop builds "A,B,"
     * and stripEnd returns "A,B". stripEnd treats the separator as a set of characters, so a last
     * name ending in one of them loses that character too. An empty list returns "".
     */
    private String locationToSummary(List<String> loc){
        String locName="";
        String separator = "、";
        Resources res = getResources();
        if(null != res) {
            separator = res.getString(R.string.home_weather_alert_separator);
        }
        for(String name : loc){
            locName = locName.concat(name).concat(separator);
        }

        return locName.isEmpty() ? locName : StringUtils.stripEnd(locName, separator);
    }

    /**
     * A single alert row inflated into this FrameLayout; its two TextViews are looked up once, in
     * the constructor.
     */
    public static class ItemView extends FrameLayout {

        private TextView tvTitle;
        private TextView tvSummary;

        public ItemView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_weather_alert_item, this);

            tvTitle = (TextView)findViewById(R.id.tvTitle);
            tvSummary = (TextView)findViewById(R.id.tvSummary);
        }

        public void setSummary(String summary) {
            tvSummary.setText(summary);
        }

        public void setTitle(String title) {
            tvTitle.setText(title);
        }
    }
}
