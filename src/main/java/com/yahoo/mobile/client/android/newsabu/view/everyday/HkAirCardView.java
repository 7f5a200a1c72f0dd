/*
 * Shows one location's air reading from an HkAirCard, chosen by a location name saved through the
 * settings footer. bind stores the card and calls updateUI, which maps the saved name to an index
 * in the everydayAirLocations array and reads the entry at that index from getAqhi(). Each field
 * of the entry is copied into the views, a blank value or unrecognised levelHigh clears the
 * details or icon, and a non-empty card URL replaces the share URL. The same index is used for the
 * option list and the AQHI list, so both must follow the same order.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HkAirCard;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HkAirCardView extends CardView {
    private TextView tvLocation;
    private TextView tvTooltip;
    private TextView tvLevel;
    private TextView tvDetails;
    private TextView tvUpdateTime;
    private ImageView ivLevelIcon;
    
    /**
     * Shared index into the options and the AQHI list; kept from the previous update when the
     * saved name is not found.
     */
    private int selected = 0;

    private HkAirCard hkAirCard = null;
    private List<String> settingOptions;

    public HkAirCardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context, onButtonsClickListener);
        init(context);
    }

    @DrawableRes
    private static int getFaceIconByLevelHigh(String levelHigh) {
        int faceRes = 0;
        switch (levelHigh) {
            case "低":
                faceRes = R.drawable.ic_air_good;
                break;
            case "中":
                faceRes = R.drawable.ic_air_nice;
                break;
            case "高":
                faceRes = R.drawable.ic_air_worse;
                break;
            case "嚴重":
            case "甚高":
                faceRes = R.drawable.ic_air_toxic;
                break;
        }
        return faceRes;
    }

    @Override
    public boolean bind(EverydayCard model) {
        // Other card types return false and leave the bound card unchanged.
        if (model instanceof HkAirCard) {
            hkAirCard = (HkAirCard) model;
            updateUI();
            return true;
        }

        return false;
    }

    @Override
    public EverydayCard getCard() {
        return hkAirCard;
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

        if (hkAirCard == null) {
            return default_opt;
        }
        List<String> options = getSettingOptions();
        HkAirCard.AirInfo aqhi = null;
        List<HkAirCard.AirInfo> aqhiList = hkAirCard.getAqhi();
        // Checks selected against the list size before reading; a missing or shorter list leaves
        // the default at 0.
        if (aqhiList != null && selected < aqhiList.size()) {
            aqhi = aqhiList.get(selected);
        }

        if (aqhi != null) {
            // Returns the option index of the displayed entry's location; e.g. an entry at
            // selected 0 whose location is the fourth option gives 3.
            int index = options.indexOf(aqhi.location);
            if (index != -1) {
                default_opt = index;
            }
        }

        return default_opt;
    }

    @Override
    public String getSettingsOptionId(int option) {
        List<String> options = getSettingOptions();
        // An out-of-range index falls back to the first option.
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

        // The root must be inflated before super.init(), which finds the footer views inside it.
        root = inflate(context, R.layout.view_everyday_air, this);
        moreUrl = this.getResources().getString(R.string.everyday_air_more_url);
        shareUrl = this.getResources().getString(R.string.everyday_air_share_url);

        tvLocation = (TextView) root.findViewById(R.id.tvLocation);
        ivLevelIcon = (ImageView) root.findViewById(R.id.ivLevelIcon);
        tvTooltip = (TextView) root.findViewById(R.id.tvTooltip);
        tvLevel = (TextView) root.findViewById(R.id.tvLevel);
        tvDetails = (TextView) root.findViewById(R.id.tvDetails);
        tvUpdateTime = (TextView) root.findViewById(R.id.tvUpdateTime);

        this.context = context;

        super.init();
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(VISIBLE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (hkAirCard != null) {

            int index = getSettingOptions().indexOf(loadSettings(getSettingsSaveKey()));
            // Only a found name changes selected; e.g. a saved name at option 2 makes
            // aqhiList.get(2) the entry read below.
            if (index >= 0) {
                selected = index;
            }

            List<HkAirCard.AirInfo> aqhiList = hkAirCard.getAqhi();
            HkAirCard.AirInfo aqhi = null;
            // An index past the end of the list, or no list, leaves every text and icon view as it
            // was.
            if (aqhiList != null && selected < aqhiList.size()) {
                aqhi = aqhiList.get(selected);

                tvLocation.setText(aqhi.location);
                tvTooltip.setText(aqhi.wording);
                tvLevel.setText(aqhi.level);
                // An empty or null value clears the details instead of formatting an empty number.
                if (StringUtils.isEmpty(aqhi.value)) {
                    tvDetails.setText(null);
                } else {
                    tvDetails.setText(getResources().getString(R.string.everyday_air_detail, aqhi.value));
                }
                int faceIconId = getFaceIconByLevelHigh(aqhi.levelHigh);
                // 0 means the level was not recognised, so the previous icon is removed rather
                // than kept.
                if (faceIconId == 0) {
                    ivLevelIcon.setImageDrawable(null);
                } else {
                    ivLevelIcon.setImageResource(faceIconId);
                }
            }

            // Label and formatted time are concatenated rather than passed as a format argument,
            // and are written even when no entry was shown.
            tvUpdateTime.setText(getResources().getString(R.string.everyday_last_update_2)
                    + hkAirCard.getFormattedDateFromTsUpdate("yyyy/MM/dd h:mm"));

            // A non-empty card URL replaces the resource share URL; an empty one keeps the current
            // value.
            if (StringUtils.isNotEmpty(hkAirCard.getUrl())) {
                shareUrl = hkAirCard.getUrl();
            }

        }
    }

    @Override
    public String getSettingsSaveKey() {

        // A separate key, so this card's saved location is independent of AirCardView's even
        // though both use the same option array.
        return "everyday_hk_air_location";
    }

}
