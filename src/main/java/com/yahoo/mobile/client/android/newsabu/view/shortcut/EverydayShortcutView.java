/*
 * Renders an everyday shortcut tile whose caption text, caption color, trend arrow and icon all
 * depend on the item's id. init inflates the layout, sizes the tile and caches the child views.
 * bind resets the tile through clear, then takes the caption from getContentText, which also
 * styles tvContent as a side effect, and the icon from getBackgroundID. Because bind and
 * getContentText change color, drawables, alpha and clickability, clear has to run first on each
 * bind, or a reused tile would keep the previous item's styling. Weather icons also depend on the
 * device's current hour.
 */
package com.yahoo.mobile.client.android.newsabu.view.shortcut;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EverydayShortcutView extends RelativeLayout {
    private TextView tvContent;
    private TextView tvTitle;
    private ImageView ivIcon;

    public EverydayShortcutView(Context context) {
        super(context);
        init(context);
    }

    public EverydayShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EverydayShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Undoes every style that bind can apply: default caption color, no compound drawables, full
     * opacity, and clickable again.
     */
    private void clear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvContent.setTextColor(getContext().getColor(R.color.shortcut_content_text));
        } else {
            tvContent.setTextColor(getResources().getColor(R.color.shortcut_content_text));
        }
        tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setAlpha(1f);
        setClickable(true);
    }

    private void init(Context context) {

        inflate(context, R.layout.shortcut_everyday, this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, dm);
        LayoutParams layoutParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.WHITE);
        setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));

        tvContent =  findViewById(R.id.tvContent);
        // The caption starts as the temperature format string filled with "25"; bind overwrites
        // it.
        tvContent.setText(String.format(context.getString(R.string.shortcut_temperature_text),"25"));

        tvTitle = findViewById(R.id.tvTitle);
        ivIcon = findViewById(R.id.ivIcon);
    }

    public void bind(ShortcutDataItem shortcutDataItem) {
        clear();
        setTag(shortcutDataItem);
        tvTitle.setText(shortcutDataItem.getLabel());
        // getContentText may set the text color and an arrow drawable on tvContent before it
        // returns the text.
        tvContent.setText(getContentText(shortcutDataItem));

        // The check reads back the text that was just set, so an empty result from any id branch
        // hides the caption.
        if (tvContent.getText() == null || tvContent.getText().length() == 0) {
            tvContent.setVisibility(GONE);
        } else {
            tvContent.setVisibility(VISIBLE);
        }

        int bgId = getBackgroundID(shortcutDataItem);
        setIcon(bgId);

        // A link item with no URL is dimmed to 30% opacity and made non-clickable. clear restores
        // both on the next bind.
        if ("link".equals(shortcutDataItem.getType()) && shortcutDataItem.getUrl() == null) {
            setAlpha(0.3f);
            setClickable(false);
        }
    }

    /**
     * Chooses the caption by item id. Weather wraps the caption in the temperature format string.
     * Oil and stock items also set a trend color and arrow on tvContent. Air-quality ids only
     * change the color. Any other id returns the raw caption with the default color left by clear.
     */
    private String getContentText(ShortcutDataItem shortcutDataItem) {

        String str = shortcutDataItem.getId();
        if("weather".equals(str)){
            return String.format(getResources().getString(R.string.shortcut_temperature_text), shortcutDataItem.getCaption());
        } else if ("oil_price".equals(str)) {
            String content = shortcutDataItem.getCaption();
            String trend = shortcutDataItem.getAddition("trend");
            // With no trend, the caption keeps the color set by clear. An unrecognized trend keeps
            // the caption, shows no arrow and applies the default color.
            if (trend != null) {
                int color = R.color.shortcut_content_text;
                if ("up".equalsIgnoreCase(trend)) {
                    tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_oilup, 0, 0, 0);
                    color = R.color.shortcut_up_text;
                } else if ("down".equalsIgnoreCase(trend)) {
                    tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_oildown, 0, 0, 0);
                    color = R.color.shortcut_down_text;
                } else if ("unchanged".equalsIgnoreCase(trend)) {
                    tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // An unchanged oil trend replaces the caption with a fixed string resource.
                    content = getContext().getString(R.string.shortcut_oil_price_unchanged_text);
                    color = R.color.shortcut_content_text;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tvContent.setTextColor(getContext().getColor(color));
                } else {
                    tvContent.setTextColor(getResources().getColor(color));
                }
            }
            return content;
        } else if ("stock-us".equals(str) || "stock-hk".equals(str)) {
            String content = shortcutDataItem.getCaption();
            int color = R.color.shortcut_content_text;
            // Stock trends use "+" and "-". Any other value, including null, removes the arrow and
            // swaps the caption for the unchanged-price string.
            if ("+".equalsIgnoreCase(shortcutDataItem.getAddition("trend"))) {
                tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_stockup, 0, 0, 0);
                color = R.color.shortcut_up_text;
            } else if ("-".equalsIgnoreCase(shortcutDataItem.getAddition("trend"))) {
                tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_stockdown, 0, 0, 0);
                color = R.color.shortcut_down_text;
            }else {
                tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                content = getContext().getString(R.string.shortcut_oil_price_unchanged_text);
                color = R.color.shortcut_content_text;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvContent.setTextColor(getContext().getColor(color));
            } else {
                tvContent.setTextColor(getResources().getColor(color));
            }
            return content;
        } else if("air_quality".equals(str) || "hk_air_quality".equals(str)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvContent.setTextColor(getContext().getColor(R.color.shortcut_air_caption_text));
            } else {
                tvContent.setTextColor(getResources().getColor(R.color.shortcut_air_caption_text));
            }
        }
        return shortcutDataItem.getCaption();
    }

    /**
     * Maps the item id to an icon drawable. For weather and sports, NumberUtils.toInt parses the
     * icon id and returns -1 when it is null or not a number. That -1 gives the n/a weather icon
     * and 0 for sports. Ids not listed return 0.
     */
    public int getBackgroundID(ShortcutDataItem dataItem) {
        String id = dataItem.getId();
        switch (id) {
            case "air_quality":
            case "hk_air_quality":
                return R.drawable.ic_shortcut_air;
            case "oil_price":
                return R.drawable.ic_shortcut_fuel;
            case "stock-us":
            case "stock-hk":
                return R.drawable.ic_shortcut_stock;
            case "weather":
                return getWeatherResourceId(NumberUtils.toInt(dataItem.getIconID(), -1));
            case "sports":
                return getSportsResourceId(NumberUtils.toInt(dataItem.getIconID(), -1));
            case "olympics_medals":
                return R.drawable.ic_shortcut_olympic_badge;
            case "olympics_matches":
                return R.drawable.ic_shortcut_olympic_status;
            case "olympics_records":
                return R.drawable.ic_shortcut_olympic_score;
            case "olympics_schedule":
                return R.drawable.ic_shortcut_olympic_calender;
            default:
                return 0;
        }
    }

    /**
     * Several codes share one drawable. Codes 19–24, 27–32, 34, 36–38 and 47 pick a day or night
     * drawable through isDayTIme. Any code not listed, including the -1 fallback, gets the n/a
     * drawable.
     */
    private int getWeatherResourceId(int weatherId) {
        switch (weatherId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 17:
            case 35:
                return R.drawable.ic_shortcut_thundershowers_day_night;
            case 5:
            case 6:
            case 7:
            case 13:
            case 14:
            case 16:
            case 18:
            case 41:
            case 42:
            case 43:
            case 46:
                return R.drawable.ic_shortcut_heavy_snow_day_night;
            case 8:
            case 9:
            case 11:
                return R.drawable.ic_shortcut_scattered_showers_day_night;
            case 10:
            case 12:
            case 40:
                return R.drawable.ic_shortcut_rain_day_night;
            case 15:
            case 25:
                return R.drawable.ic_shortcut_heavy_snow_day_night;
            case 19:
            case 20:
            case 21:
            case 22:
                return isDayTIme() ? R.drawable.ic_shortcut_fog_sun_day : R.drawable.ic_shortcut_fog_moon_night;
            case 23:
            case 24:
            case 27:
            case 28:
            case 29:
            case 30:
                return isDayTIme() ? R.drawable.ic_shortcut_partly_cloudy_day : R.drawable.ic_shortcut_partly_cloudy_night;
            case 26:
            case 33:
                return R.drawable.ic_shortcut_loudy_day_night;
            case 31:
            case 32:
            case 34:
            case 36:
                return isDayTIme() ? R.drawable.ic_shortcut_clear_day : R.drawable.ic_shortcut_clear_night;
            case 37:
            case 38:
            case 47:
                return isDayTIme() ? R.drawable.ic_shortcut_rain : R.drawable.ic_shortcut_scattered_thundershowers_night;
            case 39:
            case 45:
                return R.drawable.ic_shortcut_scattered_showers_day_night;
            default:
                return R.drawable.ic_shortcut_n_a;
        }
    }

    /**
     * Only ids 1 to 3 have an icon; anything else, including -1, returns 0.
     */
    private int getSportsResourceId(int sportId) {
        switch (sportId) {
            case 1:
                return R.drawable.ic_shortcut_nba;
            case 2:
                return R.drawable.ic_shortcut_mlb;
            case 3:
                return R.drawable.ic_shortcut_cpbl;
            default:
                return 0;
        }
    }

    /**
     * Daytime means hours 8 through 18 in the device's default time zone. For example, 07:59
     * counts as night, 18:59 as day and 19:00 as night.
     */
    private boolean isDayTIme() {
        Date date = new Date();
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour > 7 && hour < 19)
            return true;
        else
            return false;
    }

    /**
     * bind passes getBackgroundID's result here, which is 0 for ids without an icon.
     */
    public void setIcon(int bgResId) {
        ivIcon.setImageResource(bgResId);
    }
}
