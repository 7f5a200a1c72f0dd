/*
 * Builds a weather card with a weather pager on top, an optional second view below it and a "more"
 * row. The second view is a weather-alerts view or a digest view. setData fills the pager,
 * rebuilds the second view and keeps the deeplink that the more-row click passes to the listener.
 * setListener should run before setData, because setData hands the current listener to the new
 * second view and then tells it the composite is ready. setData builds child views with the
 * context kept by the constructor, which clear sets to null, so clear ends the card's use.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherAlerts;
import com.yahoo.mobile.client.android.newsabu.model.content.WeatherComposite;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.WeatherCard;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.List;

public class GroupCardView extends FrameLayout {
    /**
     * These tags record which class secondView holds, so clearSecondView and
     * updateContentReadState can cast it to the right type before calling it.
     */
    private static final int SECOND_VIEW_TYPE_NONE = 0;
    private static final int SECOND_VIEW_TYPE_DIGEST = 1;
    private static final int SECOND_VIEW_TYPE_ALERT = 2;

    private Context context;

    private WeatherPager vpWeatherPager;
    private FrameLayout secondViewContainer;
    private LinearLayout moreNews;
    private View moreNewsSeparator;

    private int secondViewType;
    private View secondView;

    private Listener listener;
    private String deeplinkToMoreWeather;

    /**
     * One object serves the pager, the digest view and the card's own events, so setListener can
     * hand the same instance to each.
     */
    public interface Listener extends WeatherPager.Listener, DigestView.Listener {
        void onMoreWeatherNewsClick(String url);
        void onWeatherCompositeReady(WeatherComposite weatherComposite);
    }

    private WeatherComposite mWeatherComposite;

    public GroupCardView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_group_card, this);

        vpWeatherPager = findViewById(R.id.vpWeatherPager);

        secondViewContainer = findViewById(R.id.secondViewContainer);

        moreNews = findViewById(R.id.llMore);
        moreNews.setOnClickListener(new View.OnClickListener() {
            public static long classId = 1450579289L;

            private void handleClick(View view) {
                // Taps do nothing until a listener is set and setData has stored a non-null
                // deeplink from the composite.
                if (listener == null || deeplinkToMoreWeather == null) {
                    return;
                }

                listener.onMoreWeatherNewsClick(deeplinkToMoreWeather);
            }

            public long getClassId() {
                return classId;
            }

            @Override
            public void onClick(View view) {
                // getClassId returns the same static field it is compared with, so the hook
                // normally runs before handleClick; both paths end in handleClick.
                if (getClassId() != classId) {
                    handleClick(view);
                    return;
                }

                ViewSwazzledHooks.OnClickListener._preOnClick(this, view);

                handleClick(view);
            }
        });
        moreNewsSeparator = findViewById(R.id.vSeparator);

        secondViewType = SECOND_VIEW_TYPE_NONE;
    }

    /**
     * Calls clear on the current child, using the type tag to pick the cast, then drops the
     * reference. It does not detach the view, so callers follow it with
     * secondViewContainer.removeAllViews().
     */
    private void clearSecondView() {
        if (secondView != null) {
            if (secondViewType == SECOND_VIEW_TYPE_DIGEST) {
                ((DigestView) secondView).clear();
            } else if (secondViewType == SECOND_VIEW_TYPE_ALERT) {
                ((WeatherAlertsView) secondView).clear();
            }

            secondView = null;
        }
    }

    /**
     * Drops the listener, context and composite, clears the pager and second view, and unhooks the
     * more row so later taps do nothing.
     */
    public void clear() {
        context = null;

        listener = null;

        mWeatherComposite = null;

        vpWeatherPager.clear();
        clearSecondView();
        secondViewContainer.removeAllViews();

        moreNews.setOnClickListener(null);
    }

    public void setData(WeatherComposite weatherComposite) {
        // A null composite is ignored, so the card keeps showing its previous data.
        if (weatherComposite == null) {
            return;
        }

        mWeatherComposite = weatherComposite;

        WeatherCard weatherCard = mWeatherComposite.getWeatherCard();
        if (weatherCard == null) {
            vpWeatherPager.setVisibility(GONE);
        } else {
            vpWeatherPager.setWeatherCard(weatherCard, mWeatherComposite.getTyphoonAlerts());
            vpWeatherPager.setVisibility(VISIBLE);
        }

        clearSecondView();
        secondViewContainer.removeAllViews();

        deeplinkToMoreWeather = mWeatherComposite.getDeeplink();

        // Alerts take precedence: when both alerts and a digest are present, only the alerts view
        // is built and the digest is skipped.
        WeatherAlerts weatherAlerts = mWeatherComposite.getWeatherAlerts();
        ContentListWidgetItem digest = mWeatherComposite.getDigest();
        if (weatherAlerts != null) {
            secondViewType = SECOND_VIEW_TYPE_ALERT;

            WeatherAlertsView view = new WeatherAlertsView(context);
            List<WeatherAlerts.Alert> alerts = weatherAlerts.getAlerts();
            if (alerts != view.getAlerts()) {
                view.setContents(alerts);
            }
            view.setListener(listener);

            secondView = view;

            // The separator above the more row is hidden only under an alerts view; it shows for a
            // digest or for no second view.
            moreNewsSeparator.setVisibility(GONE);
        } else if (digest != null) {
            secondViewType = SECOND_VIEW_TYPE_DIGEST;

            DigestView view = new DigestView(context, false);
            view.setTitle(digest.getDisplayName());
            List<Content> contents = digest.getContents();
            if (contents != view.getContents()) {
                view.setContents(contents);
            }
            view.setEmbedLayout();
            view.setListener(listener);

            secondView = view;

            moreNewsSeparator.setVisibility(VISIBLE);
        } else {
            secondViewType = SECOND_VIEW_TYPE_NONE;

            secondView = null;

            moreNewsSeparator.setVisibility(VISIBLE);
        }

        if (secondView != null) {
            secondViewContainer.addView(secondView);
        }

        // The ready callback fires only after the view tree is rebuilt, so the listener sees the
        // card in its final state. A listener set later misses this call.
        if (listener != null) {
            listener.onWeatherCompositeReady(mWeatherComposite);
        }
    }

    /**
     * The pager gets the new listener at once, but an existing second view keeps its old one until
     * the next setData.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        vpWeatherPager.setListener(listener);
    }

    /**
     * Passes the digest's current list back to setContents so its items are bound again. It does
     * nothing for an alerts view or when there is no second view.
     */
    public void updateContentReadState() {
        if (secondViewType == SECOND_VIEW_TYPE_DIGEST && secondView != null) {
            ((DigestView) secondView).setContents(((DigestView) secondView).getContents());
        }
    }
}
