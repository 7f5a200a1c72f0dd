/*
 * Renders the weather everyday card: bind accepts only a WeatherCard, keeps it and its forecast
 * list, and calls updateUI to fill the background, the provider and update time, the powered-by
 * label, the current conditions and five forecast columns. Forecast entries from index 1 onward
 * fill the columns, and any column without an entry gets dashes and a date made by stepping one
 * day forward. In HK mode updateAlertIcon builds an alert icon row next to the location label on
 * first use and refills it on each update. The settings methods map the displayed locations to
 * WOEID strings held in parallel resource arrays.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import app.strings.StringHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.WeatherCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.WeatherForecast;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.WeatherUiHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class WeatherCardView extends CardView {

    /**
     * Stays null until updateAlertIcon first gets alert icons, which happens only in HK mode.
     */
    private LinearLayout llAlertIconContainer;
    private ImageView ivPrecipitation, ivCurrentWeather, ivBackground;
    private TextView tvLocation, tvPresipitation, tvCurrentTemp, tvProviderAndUpdateTime, tvPoweredBy;
    private TextView tvCurrentMaxTemp, tvCurrentMinTemp;
    private List<WeatherForecast> weatherForecasts;
    /**
     * sdfHm always formats HH:mm, while sdfMd uses whatever pattern is passed to the constructor.
     */
    private SimpleDateFormat sdfHm, sdfMd;
    /**
     * dateToday is captured once in init; dateObj is a scratch Date that dateFormat and timeFormat
     * both overwrite on each call.
     */
    private Date dateToday, dateObj;
    private WeatherCard weatherCard = null;

    /**
     * These five arrays are parallel and hold the view ids of the five forecast columns; updateUI
     * reads entry i-1 for column i.
     */
    private int[] tvDate = new int[]{
            R.id.tvDate1,
            R.id.tvDate2,
            R.id.tvDate3,
            R.id.tvDate4,
            R.id.tvDate5
    };
    private int[] tvDateDesc = new int[]{
            R.id.tvDateDesc1,
            R.id.tvDateDesc2,
            R.id.tvDateDesc3,
            R.id.tvDateDesc4,
            R.id.tvDateDesc5
    };
    private int[] ivWeather = new int[]{
            R.id.ivWeather1,
            R.id.ivWeather2,
            R.id.ivWeather3,
            R.id.ivWeather4,
            R.id.ivWeather5
    };
    private int[] tvTempMax = new int[]{
            R.id.tvTempMax1,
            R.id.tvTempMax2,
            R.id.tvTempMax3,
            R.id.tvTempMax4,
            R.id.tvTempMax5
    };
    private int[] tvTempMin = new int[]{
            R.id.tvTempMin1,
            R.id.tvTempMin2,
            R.id.tvTempMin3,
            R.id.tvTempMin4,
            R.id.tvTempMin5
    };

    /**
     * sdfMd is built from the caller's pattern before init runs, and init is called here directly.
     */
    public WeatherCardView(Context context, OnButtonsClickListener onButtonsClickListener, @NonNull String dateFormat) {
        super(context, onButtonsClickListener);
        sdfMd = new SimpleDateFormat(dateFormat);
        init(context);
    }

    private void updateAlertIcon() {
        // A null result hides any existing container and stops; otherwise each non-zero id becomes
        // one icon.
        int[] iconResId = WeatherUiHelper.getAlertIcons(context, weatherCard.getAlerts());
        if(iconResId == null) {
            if(llAlertIconContainer != null) {
                llAlertIconContainer.setVisibility(View.GONE);
            }
            return;
        }

        // create first time
        if(llAlertIconContainer == null) {
            llAlertIconContainer = new LinearLayout(context);
            llAlertIconContainer.setOrientation(LinearLayout.HORIZONTAL);
            llAlertIconContainer.setGravity(Gravity.CENTER_VERTICAL);
            // The container is sized to wrap its content in width and to match in height, aligned
            // with tvLocation's top and bottom and placed to its right. It is then added to
            // tvLocation's parent, so that parent takes RelativeLayout params.
            RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl_params.addRule(RelativeLayout.ALIGN_BOTTOM, tvLocation.getId());
            rl_params.addRule(RelativeLayout.ALIGN_TOP, tvLocation.getId());
            rl_params.addRule(RelativeLayout.RIGHT_OF, tvLocation.getId());
            rl_params.leftMargin = getResources().getDimensionPixelSize(R.dimen.everyday_weather_hk_margin_between_name_and_alerts);
            ((ViewGroup)tvLocation.getParent()).addView(llAlertIconContainer,rl_params);
        }
        else {
            // On later updates the container is reused and its old icons are cleared before new
            // ones are added.
            llAlertIconContainer.removeAllViews();
        }

        int iconSize = getResources().getDimensionPixelSize(R.dimen.everyday_weather_hk_alert_icon_size);
        int iconMargin = getResources().getDimensionPixelOffset(R.dimen.everyday_weather_hk_alert_container_padding);
        int iconContainerBgColor = ContextCompat.getColor(context, R.color.bg_everyday_weather_hk_alert_container);

        // One LayoutParams is shared by every icon, giving each a square of iconSize with
        // iconMargin on its right.
        LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(iconSize, iconSize);
        iv_params.rightMargin = iconMargin;
        for (int resId : iconResId) {
            if (resId == 0) {
                continue;
            }
            ImageView iv = new ImageView(context);
            iv.setBackgroundColor(iconContainerBgColor);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(resId);
            llAlertIconContainer.addView(iv,iv_params);
        }
        // Visibility is set to VISIBLE only when at least one icon was added; if every id was 0,
        // the visibility is left as it was.
        if(llAlertIconContainer.getChildCount() > 0) {
            llAlertIconContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean bind(EverydayCard data) {
        // Any other card type returns false and leaves the stored card and forecasts unchanged.
        if (data instanceof WeatherCard) {
            this.weatherCard = (WeatherCard) data;
            this.weatherForecasts = weatherCard.getWeatherForecasts();
            updateUI();
            return true;
        }
        return false;
    }
    /**
     * Expects milliseconds, which is why updateUI multiplies forecast timestamps by 1000 before
     * calling it.
     */
    public String dateFormat(final long dateUnix){
        dateObj.setTime(dateUnix);
        return sdfMd.format(dateObj.getTime());
    }

    @Override
    public EverydayCard getCard() {
        return weatherCard;
    }

    @Override
    public List<String> getSettingOptions() {
        return Arrays.asList(getResources().getStringArray(R.array.everydayWeatherLocations));
    }

    @Override
    public int getSettingsDefaultOption() {
        int defaultOption = 0;
        if (weatherCard != null) {
            // Looks up the card's WOEID in the WOEID array. When no card is bound or the WOEID is
            // not found (-1), option 0 is used; a WOEID at position 2 gives option 2.
            int index = ArrayUtils.indexOf(getResources().getStringArray(R.array.everydayWeatherLocationsWoeid), weatherCard.getWoeid());
            defaultOption = index == -1 ? 0 : index;
        }
        return defaultOption;
    }
    @Override
    public String getSettingsOptionId(int option){

        String[] stringOption = getResources().getStringArray(R.array.everydayWeatherLocationsWoeid);

        // An out-of-range option falls back to the first WOEID; for example, option 7 with three
        // entries returns entry 0.
        if(option < 0 || option >= stringOption.length){
            option = 0;
        }
        return stringOption[option];
    }

    @Override
    public String getSettingsSaveKey() {
        return "everyday_weather_location";
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_weather);
    }


    /**
     * The formats and Dates are created before the views are looked up. dateToday is fixed here,
     * so fallback dates in updateUI count from init time, not from the time of the update. context
     * is set before super.init() runs.
     */
    public void init(Context context) {
        sdfHm = new SimpleDateFormat("HH:mm");
        dateToday = new Date();
        dateObj = new Date();

        root = inflate(context, R.layout.view_everyday_weather, this);
        moreUrl = getResources().getString(R.string.everyday_weather_more_url);
        shareUrl = getResources().getString(R.string.everyday_weather_share_url);
        ivBackground = (ImageView) root.findViewById(R.id.ivBackground);
        tvProviderAndUpdateTime = (TextView) root.findViewById(R.id.tvProviderAndUpdateTime);
        tvPoweredBy = (TextView) root.findViewById(R.id.tvPoweredBy);
        tvLocation = (TextView) root.findViewById(R.id.tvLocation);
        ivPrecipitation = (ImageView) root.findViewById(R.id.ivPrecipitation);
        tvPresipitation = (TextView) root.findViewById(R.id.tvPresipitation);
        ivCurrentWeather = (ImageView) root.findViewById(R.id.ivCurrentWeather);
        tvCurrentTemp = (TextView) root.findViewById(R.id.tvCurrentTemp);
        tvCurrentMaxTemp = (TextView) root.findViewById(R.id.tvCurrentMax);
        tvCurrentMinTemp = (TextView) root.findViewById(R.id.tvCurrentMin);
        this.context = context;
        super.init();
    }

    @Override
    public void initFooterIcons() {
        String [] weatherLocations = getContext().getResources().getStringArray(R.array.everydayWeatherLocations);
        // The settings icon appears only when there is more than one location to choose from.
        ivSetting.setVisibility(weatherLocations.length > 1 ? View.VISIBLE : View.GONE);
        ivShare.setVisibility(View.VISIBLE);
    }

    /**
     * Takes milliseconds and formats them as HH:mm using the shared dateObj.
     */
    public String timeFormat(final long dateUnix){
        dateObj.setTime(dateUnix);
        return sdfHm.format(dateObj.getTime());
    }

    @Override
    public void updateUI() {
        // Without a bound card and its forecast list there is nothing to render, so the views keep
        // their previous contents.
        if(weatherCard == null || weatherForecasts == null){
            return;
        }

        // Background
        ImageFetcher.getInstance().displayImage(weatherCard.getImageUrl(), ivBackground);
        tvProviderAndUpdateTime.setText(
                getResources().getString(
                        R.string.everyday_provider_and_update_time,
                        weatherCard.getImageOwner(),
                        weatherCard.getFormattedDateFromTsUpdate("HH:mm")));

        // In HK mode the powered-by label is hidden; elsewhere it is shown only if the logo
        // drawable loads.
        if(HomerunApplication.isHK()) {
            tvPoweredBy.setVisibility(View.GONE);
        } else {
            Drawable accuLogo = ContextCompat.getDrawable(getContext(), R.drawable.ic_accuweather_logo);
            if (accuLogo == null) {
                tvPoweredBy.setVisibility(View.GONE);
            } else {
                tvPoweredBy.setVisibility(View.VISIBLE);
                accuLogo.setTint(Color.WHITE);
                accuLogo.setBounds(0, 0, accuLogo.getIntrinsicWidth(), accuLogo.getIntrinsicHeight());
                ImageSpan imgSpan;
                // ALIGN_CENTER for ImageSpan exists only from API 29 (Q), so older versions fall
                // back to baseline alignment.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imgSpan = new ImageSpan(accuLogo, DynamicDrawableSpan.ALIGN_CENTER);
                } else {
                    imgSpan = new ImageSpan(accuLogo, DynamicDrawableSpan.ALIGN_BASELINE);
                }

                // The three-character "img" suffix is a placeholder that the span replaces with
                // the logo. If the label were "Powered by " (11 chars), the string would be 14
                // long and the span would cover positions 11 to 14.
                SpannableString spannableString = new SpannableString(getResources().getString(R.string.everyday_powered_by) + "img");
                spannableString.setSpan(imgSpan, spannableString.length() - 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvPoweredBy.setText(spannableString);
            }
        }

        String locationOrAlert = weatherCard.getCity();
        tvLocation.setText(locationOrAlert);
        ivPrecipitation.setImageResource(WeatherUiHelper.getRainProbabilityIcon(context,weatherCard.getPop()));
        tvPresipitation.setText(weatherCard.getPop()+"%");

        tvCurrentTemp.setText(weatherCard.getTemp()+"°");
        // Today's high and low come from forecast entry 0, so an empty forecast list throws
        // IndexOutOfBoundsException here.
        tvCurrentMaxTemp.setText(String.valueOf(weatherForecasts.get(0).getTempHigh())+"°");
        tvCurrentMinTemp.setText(String.valueOf(weatherForecasts.get(0).getTempLow())+"°");

        ivCurrentWeather.setImageResource(WeatherUiHelper.getWeatherIconResource(context, weatherCard.getCode(), true));
        // dateUnix and weekDay start at today; Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7
        // (Saturday). Both are carried forward into later columns that have no forecast.
        long dateUnix = dateToday.getTime();
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        getResources();
        context.getPackageName();

        String date, dateDesc;
        String iconCode, maxTemp,minTemp;
        // Column i shows forecast entry i, because entry 0 is today's and is used above; a list
        // with three entries fills columns 1 and 2 and uses fallbacks for columns 3 to 5.
        for(int i = 1; i <= 5; i++){
            if(i < weatherForecasts.size()) {
                //adjust date
                dateUnix = weatherForecasts.get(i).getDateUnix() * 1000L;
                date = dateFormat(dateUnix);
                String id = weatherForecasts.get(i).getWday();
                // getWday must be a numeric string, or parseInt throws NumberFormatException. The
                // parsed value becomes the starting point for any later fallback weekdays.
                weekDay = Integer.parseInt(id);
                dateDesc = StringHelper.newBuilder("（").append(WeatherUiHelper.getWeekDayShort(context, id)).append("）").toString();
                iconCode = weatherForecasts.get(i).getCode();
                maxTemp = String.valueOf(weatherForecasts.get(i).getTempHigh()) + "°";
                minTemp = String.valueOf(weatherForecasts.get(i).getTempLow()) + "°";
            } else {
                //adjust date
                dateUnix += 24 * 60 * 60 * 1000L;
                date = dateFormat(dateUnix);

                weekDay += 1;
                // This wraps weekday 8 back to 1 and leaves 1 to 7 unchanged: for 8, 8 % 8 + 8 / 8
                // = 0 + 1 = 1; for 7, 7 % 8 + 7 / 8 = 7 + 0 = 7.
                weekDay = (weekDay % 8) + (weekDay / 8);
                dateDesc = StringHelper.newBuilder("（").append(WeatherUiHelper.getWeekDayShort(context, String.valueOf(weekDay))).append("）").toString();
                maxTemp = "-";
                minTemp = "-";
                // An empty icon code is passed on to getWeatherIconResource for columns that have
                // no forecast.
                iconCode = "";
            }

            // The column's views are looked up by id on every update, using the parallel id
            // arrays.
            TextView tvDate = (TextView) root.findViewById(this.tvDate[i - 1]);
            TextView tvDateDesc = (TextView) root.findViewById(this.tvDateDesc[i - 1]);
            ImageView ivWeather = (ImageView) root.findViewById(this.ivWeather[i - 1]);
            TextView tvTempDataMax = (TextView) root.findViewById(this.tvTempMax[i - 1]);
            TextView tvTempDataMin = (TextView) root.findViewById(this.tvTempMin[i - 1]);


            tvDate.setText(date);
            tvDateDesc.setText(dateDesc);
            ivWeather.setImageResource(WeatherUiHelper.getWeatherIconResource(context, iconCode, false));
            tvTempDataMax.setText(maxTemp);
            tvTempDataMin.setText(minTemp);
        }

        // Alert icons are refreshed only in HK mode, after the other views have been filled.
        if(HomerunApplication.isHK()) {
            updateAlertIcon();
        }
    }
}
