/*
 * Shows one location's air-quality reading from an AirCard and lets the user pick the location
 * through the settings footer. bind accepts only an AirCard, stores it and calls updateUI, which
 * reads the saved location name from the shared store, finds its index in the everydayAirLocations
 * string array and renders the AirInfo at that index. The same cached option list backs
 * getSettingsDefaultOption and getSettingsOptionId, so the saved value, the option index and the
 * card lookup all depend on that array's order. init must run before bind because updateUI writes
 * into the views that init looks up.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.AirCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.AirInfo;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;

import java.util.Arrays;
import java.util.List;

public class AirCardView extends CardView {
    private TextView tvLocation;
    private TextView tvTooltip;
    private TextView tvLevel;
    private TextView tvDetails;
    private TextView tvUpdateTime;
    private ImageView ivLevelIcon;

    /**
     * updateUI compares AirInfo.getLevel() against these strings; each match picks a tooltip and
     * an icon, and any other level leaves both as they were.
     */
    public static final String LEVEL_BAD = "不良", LEVEL_NICE = "普通", LEVEL_GOOD = "良好", LEVEL_TOXIC = "有害",
            LEVEL_WORSE = "非常不良";

    /**
     * Index into both the location option list and the card's AQI entries; it starts at 0 and
     * keeps its last value when the saved setting matches no option.
     */
    private int selected = 0;

    private AirCard airCard = null;
    /**
     * Built lazily from a resource array on first use and reused afterwards.
     */
    private List<String> settingOptions;
    private List<String> notifyOptions;

    public AirCardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context, onButtonsClickListener);
        init(context);
    }

    @Override
    public boolean bind(EverydayCard model) {
        // Any other card type returns false and leaves the current card and views unchanged.
        if (model instanceof AirCard) {
            airCard = (AirCard) model;
            updateUI();
            return true;
        }

        return false;
    }

    @Override
    public EverydayCard getCard() {
        return airCard;
    }

    @Override
    public List<String> getSettingOptions() {
        if (null == settingOptions) {
            settingOptions = Arrays.asList(getResources().getStringArray(R.array.everydayAirLocations));
        }
        return settingOptions;
    }

    @Override
    public int getSettingsDefaultOption() {

        int default_opt = 0;

        // With no card bound, the first option is the default.
        if (airCard == null) {
            return default_opt;
        }
        List<String> options = getSettingOptions();
        // Uses the index chosen by the last updateUI, then looks that entry's location back up in
        // the options; e.g. selected 1 whose location is the third option gives 2, while a
        // location missing from the list falls back to 0.
        AirInfo aqi = airCard.getAQI(selected);

        if (aqi != null) {
            int index = options.indexOf(aqi.getLocation());
            if (index != -1) {
                default_opt = index;
            }
        }

        return default_opt;
    }

    @Override
    public String getSettingsOptionId(int option) {
        List<String> options = getSettingOptions();
        // An out-of-range index, such as -1 or options.size(), falls back to the first option
        // rather than failing.
        if (option >= 0 && option < options.size()) {
            return options.get(option);
        }

        return options.get(0);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_air);
    }

    public void init(Context context) {

        // Inflates the layout into this view and keeps the root, which must exist before
        // super.init() looks up the footer views in it.
        root = inflate(context, R.layout.view_everyday_air, this);
        // Resource defaults; updateUI may later replace shareUrl with the card's own URL.
        moreUrl = this.getResources().getString(R.string.everyday_air_more_url);
        shareUrl = this.getResources().getString(R.string.everyday_air_share_url);

        tvLocation = (TextView) root.findViewById(R.id.tvLocation);
        ivLevelIcon = (ImageView) root.findViewById(R.id.ivLevelIcon);
        tvTooltip = (TextView) root.findViewById(R.id.tvTooltip);
        tvLevel = (TextView) root.findViewById(R.id.tvLevel);
        tvDetails = (TextView) root.findViewById(R.id.tvDetails);
        tvUpdateTime = (TextView) root.findViewById(R.id.tvUpdateTime);

        this.context = context;

        // Runs last so the footer icons and padding are applied to the already inflated root.
        super.init();
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(VISIBLE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (airCard != null) {

            // Maps the saved location name to its option index; e.g. with options [A, B, C] and a
            // saved B, selected becomes 1 and getAQI(1) is shown.
            int index = getSettingOptions().indexOf(loadSettings(getSettingsSaveKey()));
            if (index != -1) {
                selected = index;
            }

            AirInfo aqi = airCard.getAQI(selected);
            if (aqi != null) {
                tvLocation.setText(aqi.getLocation());
                String level = aqi.getLevel();
                tvLevel.setText(level);

                // A switch on a String compares with equals; a level matching none of the cases
                // changes neither the tooltip nor the icon.
                switch (level) {
                    case LEVEL_BAD:
                        tvTooltip.setText(getResources().getString(R.string.everyday_air_tooltip_bad));
                        ivLevelIcon.setImageResource(R.drawable.ic_air_worse);
                        break;
                    case LEVEL_NICE:
                        tvTooltip.setText(getResources().getString(R.string.everyday_air_tooltip_nice));
                        ivLevelIcon.setImageResource(R.drawable.ic_air_nice);
                        break;
                    case LEVEL_GOOD:
                        tvTooltip.setText(getResources().getString(R.string.everyday_air_tooltip_good));
                        ivLevelIcon.setImageResource(R.drawable.ic_air_good);
                        break;
                    case LEVEL_TOXIC:
                        tvTooltip.setText(getResources().getString(R.string.everyday_air_tooltip_toxic));
                        ivLevelIcon.setImageResource(R.drawable.ic_air_toxic);
                        break;
                    case LEVEL_WORSE:
                        tvTooltip.setText(getResources().getString(R.string.everyday_air_tooltip_worse));
                        ivLevelIcon.setImageResource(R.drawable.ic_air_worse);
                        break;
                }

                if (aqi.getValue() != null && !aqi.getValue().isEmpty()) {
                    tvDetails.setText(String.format(getResources().getString(R.string.everyday_air_detail), aqi.getValue()));
                }

                // Runs after the switch so card-supplied wording replaces the level's default
                // tooltip text.
                if (aqi.getWording() != null && !aqi.getWording().isEmpty()) {
                    tvTooltip.setText(aqi.getWording());
                }

                // Only a non-empty card URL replaces the share URL; otherwise the resource default
                // from init, or an earlier card's URL, stays.
                if (airCard.getUrl() != null && !airCard.getUrl().isEmpty()) {
                    shareUrl = airCard.getUrl();
                }

            }
            // Set outside the aqi check, so the update time refreshes even when no entry exists at
            // the selected index.
            tvUpdateTime.setText(getResources().getString(R.string.everyday_last_update_1,
                    airCard.getFormattedDateFromTsUpdate("yyyy/MM/dd h:mm")));

        }
    }

    @Override
    public String getSettingsSaveKey() {

        // updateUI expects the value stored under this key to be one of the option strings, as
        // returned by getSettingsOptionId, not an index.
        return "everyday_air_location";
    }

}
