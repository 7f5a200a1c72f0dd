/*
 * Shows a feedback screen for the ad held by the shared FeedbackStaticData's view manager: the
 * user checks one radio option and submits it, which posts a submit FeedbackEvent on the EventBus
 * and closes the screen. onCreate reads the ad and its feedback policy and finishes at once if any
 * of them is missing. It then picks either a card layout with an in-page submit button or a plain
 * layout whose submit control is an action bar menu item built in onCreateOptionsMenu. The policy
 * supplies colors and per-locale texts and options, with app resources as fallbacks. The radio
 * group's listener stores the checked tag and label and enables whichever submit control the
 * layout uses, and tapping the info text posts a separate info event.
 */
package com.yahoo.mobile.client.share.android.ads.core.feedback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.internal.EventBus;
import com.flurry.android.internal.FeedbackEvent;
import com.yahoo.android.fonts.TextFontUtils;
import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdFeedbackPolicy;
import com.yahoo.mobile.client.share.android.ads.core.util.DisplayUtils;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.client.share.android.ads.core.views.managers.AdViewManager;
import com.yahoo.mobile.client.share.android.ads.ui.R;

import java.util.List;

@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FeedbackActivity extends Activity {
    /**
     * Intent extra key read in onCreate; when the extra is absent the value defaults to -1, and
     * the action bar check alone then picks the layout.
     */
    public final static String EXTRA_LAYOUT_TYPE = "layout_type";
    /**
     * Set once in onCreate and read everywhere after: it selects the submit control, the fonts and
     * whether separators are added between options.
     */
    public boolean cardLayout;
    /**
     * Tag of the checked option, null until the user checks one; both submit paths do nothing
     * while it or selectedText is null.
     */
    public String selectedValue = null;
    public AdViewManager adViewManager;
    public Ad ad;
    public AdFeedbackPolicy feedbackPolicy;
    public Context context;
    /**
     * Assigned only when cardLayout is true; the radio listener touches it only in that case.
     */
    public TextView submitView;
    public String selectedText = null;

    /**
     * Assigned only in the plain layout, by onCreateOptionsMenu, and enabled by the radio listener
     * once an option is checked.
     */
    public MenuItem submitItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The ad view manager arrives through the process-wide singleton rather than intent
        // extras, so the caller must store it there before starting this activity.
        FeedbackStaticData fbStatData = FeedbackStaticData.getShared();
        adViewManager = fbStatData.adViewManager;

        // Each of these three early exits finishes before any content is set, and each guards a
        // value dereferenced further down.
        if (adViewManager == null) {
            finish();
            return;
        }

        ad = adViewManager.getAd();

        if (ad == null) {
            finish();
            return;
        }

        // getFeedbackPolicy is declared on AdImpl, so the ad is cast to reach it.
        feedbackPolicy = ((AdImpl) ad).getFeedbackPolicy();

        if (feedbackPolicy == null) {
            finish();
            return;
        }

        context = this;

        ActionBar actionBar = getActionBar();
        // True only when an action bar exists and is showing. Without one the menu submit item
        // could not appear, so the card layout with its own button is used. Example: no action bar
        // gives the card layout; a visible action bar with layout type 3 gives the plain layout.
        boolean reqTrans = actionBar != null && actionBar.isShowing();
        int layoutType = getIntent().getIntExtra(EXTRA_LAYOUT_TYPE, -1);

        // Layout types 6 and 7 always use the card layout
        if (!reqTrans || layoutType == 6 || layoutType == 7) {
            setContentView(R.layout.feedback_card_activity);
            cardLayout = true;
        }
        else {
            setContentView(R.layout.feedback_activity);
            cardLayout = false;
        }
        // Shows the home control as an up arrow; onOptionsItemSelected finishes the screen when it
        // is tapped.
        if (reqTrans) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.svFeedbackRoot).setBackgroundColor(feedbackPolicy.getFeedbackBackgroundColor());

        // Locale string such as "en_US" that keys the policy's per-locale texts and options.
        String locale = getResources().getConfiguration().locale.toString();
        TextView mTitle = (TextView) findViewById(R.id.tvFeedbackActivityTitle);

        // A non-empty policy text wins; an empty or missing one falls back to the string resource.
        // The info text and submit title follow the same rule.
        if (!StringUtil.isEmpty(feedbackPolicy.getFeedbackText(locale))) {
            mTitle.setText(feedbackPolicy.getFeedbackText(locale));
        }
        else {
            mTitle.setText(R.string.ymad_feedback);
        }
        mTitle.setTextColor(feedbackPolicy.getFeedbackTextColor());

        if (cardLayout) {
            TextFontUtils.setFont(context, mTitle, TextFontUtils.Font.ROBOTO_MEDIUM);
        }
        else {
            TextFontUtils.setFont(context, mTitle, TextFontUtils.Font.ROBOTO_LIGHT);
        }
        locale = getResources().getConfiguration().locale.toString();
        LayoutInflater mInflater = getLayoutInflater();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgFeedbackGroup);

        // Each pair holds the value in first, stored as the button tag, and the shown label in
        // second.
        List<Pair<String, String>> options = feedbackPolicy.getFeedbackOptions(locale);

        // With no policy options, two parallel string arrays are used, pairing the label and value
        // at the same index.
        if (options != null) {
            int i = 0;
            for (i = 0; i < options.size(); i++) {
                addOption(radioGroup, mInflater, options.get(i).second, options.get(i).first);
            }
        }
        else {
            String[] optionText = getResources().getStringArray(R.array.ymad_feedback_options);
            String[] optionValue = getResources()
                    .getStringArray(R.array.ymad_feedback_option_values);

            for (int i = 0; i < optionText.length; i++) {
                addOption(radioGroup, mInflater, optionText[i], optionValue[i]);
            }
        }
        // Every check records the button's tag and label and enables submit. The card layout swaps
        // its button to the enabled background, and the plain layout enables the menu item that
        // onCreateOptionsMenu left disabled.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View selectedButton = group.findViewById(checkedId);
                selectedValue = (String) selectedButton.getTag();
                selectedText = (String) ((RadioButton) selectedButton).getText();
                if (cardLayout) {
                    submitView.setBackgroundResource(R.drawable.btn_submit_card_enabled);
                }
                if (!cardLayout) {
                    submitItem.setEnabled(true);
                }
            }
        });
        locale = getResources().getConfiguration().locale.toString();

        TextView mInfoText = (TextView) findViewById(R.id.tvFeedbackActivityInfo);
        if (!StringUtil.isEmpty(feedbackPolicy.getFeedbackInfoText(locale))) {
            mInfoText.setText(feedbackPolicy.getFeedbackInfoText(locale));
        }
        else {
            mInfoText.setText(R.string.ymad_feedback_info);
        }

        mInfoText.setTextColor(feedbackPolicy.getFeedbackInfoTextColor());

        // The info tap posts an event carrying only the ad domain and the native ad unit, with no
        // selection, and leaves the screen open.
        mInfoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendInfoEvent();
            }

            private void sendInfoEvent() {
                // An info event can be sent as often as the user wants.
                EventBus.getInstance().sendEvent(
                        2, adViewManager,
                        new FeedbackEvent(null, ad.getAdDomain(), null, null, ad
                                .getFlurryAdUnit()));
            }
        });
        TextFontUtils.setFont(context, mInfoText, TextFontUtils.Font.ROBOTO_MEDIUM);
        // In the card layout the submit control is a TextView in the page. It starts with the
        // disabled background until an option is checked.
        if (cardLayout) {
            submitView = (TextView) findViewById(R.id.tvFeedbackActivitySubmit);
            submitView.setText(R.string.ymad_feedback_submit);
            submitView.setTextColor(Color.WHITE);
            submitView.setBackgroundResource(R.drawable.btn_submit_card_disabled);

            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View submitView) {
                    submitFeedback();
                }

                private void submitFeedback() {
                    // A tap before any option is checked is ignored; otherwise the event carries
                    // "fdb_submit", the ad domain, the chosen value and label and the native ad
                    // unit, and the screen closes.
                    if (selectedValue != null && selectedText != null) {
                        EventBus.getInstance().sendEvent(
                                1,
                                adViewManager,
                                new FeedbackEvent("fdb_submit", ad.getAdDomain(),
                                        selectedValue, selectedText, ad.getFlurryAdUnit()));
                        finish();
                    }
                }
            });
            TextFontUtils.setFont(context, submitView, TextFontUtils.Font.ROBOTO_REGULAR);
        }
    }

    /**
     * Builds the submit item only for the plain layout, titled from the policy or the fallback
     * string and disabled until an option is checked. It returns true in both layouts, so the card
     * layout shows an empty menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        if (!cardLayout) {
            String locale = getResources().getConfiguration().locale.toString();
            getMenuInflater().inflate(R.menu.feedback, menu);
            submitItem = menu.findItem(R.id.action_submit);
            if (!StringUtil.isEmpty(feedbackPolicy.getFeedbackSubmitText(locale))) {
                submitItem.setTitle(feedbackPolicy.getFeedbackSubmitText(locale));
            }
            else {
                submitItem.setTitle(getResources().getString(R.string.ymad_feedback_submit));
            }
            submitItem.setEnabled(false);
        }
        return true;
    }

    /**
     * The up arrow always closes the screen. In the plain layout a submit tap with a selection
     * posts the same event as the card button and closes, and every other case goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (!cardLayout) {
            if (id == R.id.action_submit && selectedValue != null && selectedText != null) {
                EventBus.getInstance().sendEvent(1, adViewManager,
                        new FeedbackEvent("fdb_submit", ad.getAdDomain(),
                                selectedValue, selectedText, ad.getFlurryAdUnit()));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one radio button with the label as its text and the value as its tag, padded and
     * styled by the policy and layout, and appends it to the group. In the plain layout a
     * separator view follows each option.
     */
    public final void addOption(RadioGroup root, LayoutInflater inflater, String text, String tag) {

        RadioButton option = new RadioButton(this);
        option.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        option.setPadding(0, (int) getResources().getDimension(R.dimen.feedback_option_padding), 0,
                (int) getResources().getDimension(R.dimen.feedback_option_padding));
        option.setText(text);
        option.setTextColor(feedbackPolicy.getFeedbackOptionsColor());

        if (cardLayout) {
            TextFontUtils.setFont(context, option, TextFontUtils.Font.ROBOTO_REGULAR);
        }
        else {
            TextFontUtils.setFont(context, option, TextFontUtils.Font.ROBOTO_LIGHT);
        }
        option.setButtonDrawable(R.drawable.ad_feedback_radio_button);
        option.setTag(tag);

        // Replaces only the left padding set above with DisplayUtils.toPixels of 12, keeping the
        // top, right and bottom padding from the dimension resource.
        option.setPadding(DisplayUtils.toPixels(getBaseContext(), 12),
                option.getPaddingTop(), option.getPaddingRight(),
                option
                        .getPaddingBottom());

        root.addView(option);

        if (!cardLayout) {
            // Inflating with root as parent attaches the separator to the group at once, so
            // options and separators alternate in the group.
            inflater.inflate(R.layout.feedback_separator, root);
        }
    }
}
