/*
 * Renders a horoscope shortcut tile: the label as the title, a sign icon chosen by matching the
 * label text, and a star-rating image for one to five stars. init inflates the layout, applies the
 * same 88dp width, white background and 12dp bottom padding as the other shortcut tiles, and
 * caches the three child views. bind resets the star image through clear, then sets the title, the
 * icon and the star count from the item's "star" addition.
 */
package com.yahoo.mobile.client.android.newsabu.view.shortcut;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;

public class HoroscopeShortcutView extends RelativeLayout {
    private ImageView ivIcon;
    private TextView tvTitle;
    private ImageView ivStar;

    public HoroscopeShortcutView(Context context) {
        super(context);
        init(context);
    }

    public HoroscopeShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HoroscopeShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Resets to the five-star image. setStarIcon leaves this image in place for any count outside
     * 1 to 5, so a reused tile never keeps the previous item's rating.
     */
    private void clear() {
        ivStar.setImageResource(R.drawable.ic_shortcut_horoscop_star5);
    }

    private void init(Context context){
        inflate(context, R.layout.shortcut_horoscope, this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, dm);
        LayoutParams layoutParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.WHITE);
        setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));

        ivIcon = findViewById(R.id.ivIcon);
        tvTitle = findViewById(R.id.tvTitle);
        ivStar = findViewById(R.id.ivStar);
    }

    public void bind(ShortcutDataItem shortcutDataItem) {
        clear();
        setTag(shortcutDataItem);
        tvTitle.setText(shortcutDataItem.getLabel());

        int iconID = getHoroscopeIcon(shortcutDataItem.getLabel());
        setIcon(iconID);

        // A missing or non-numeric star value makes parseInt throw NumberFormatException. star
        // then stays 0, and the five-star image from clear remains.
        int star = 0;
        try {
            star = Integer.parseInt(shortcutDataItem.getAddition("star"));
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
        setStarIcon(star);
    }

    /**
     * Compares the label exactly against twelve sign names, each with its own drawable. Null,
     * empty or unmatched labels return 0.
     */
    private int getHoroscopeIcon(String constellation) {
        if (constellation == null || constellation.isEmpty()) return 0;
        switch (constellation) {
            case "水瓶":
                return R.drawable.ic_shortcut_aquarius;
            case "雙魚":
                return R.drawable.ic_shortcut_pices;
            case "牡羊":
                return R.drawable.ic_shortcut_aries;
            case "金牛":
                return R.drawable.ic_shortcut_taurus;
            case "雙子":
                return R.drawable.ic_shortcut_gemni;
            case "巨蟹":
                return R.drawable.ic_shortcut_cancer;
            case "獅子":
                return R.drawable.ic_shortcut_leo;
            case "處女":
                return R.drawable.ic_shortcut_virgo;
            case "天秤":
                return R.drawable.ic_shortcut_libra;
            case "天蠍":
                return R.drawable.ic_shortcut_scorpio;
            case "射手":
                return R.drawable.ic_shortcut_sagittarius;
            case "摩羯":
                return R.drawable.ic_shortcut_capricorn;
            default:
                return 0;
        }
    }

    /**
     * Values 1 through 5 pick the matching star image. There is no default branch, so 0, negative
     * or larger values change nothing.
     */
    private void setStarIcon(int number) {
        switch (number) {
            case 1:
                ivStar.setImageResource(R.drawable.ic_shortcut_horoscop_star1);
                break;
            case 2:
                ivStar.setImageResource(R.drawable.ic_shortcut_horoscop_star2);
                break;
            case 3:
                ivStar.setImageResource(R.drawable.ic_shortcut_horoscop_star3);
                break;
            case 4:
                ivStar.setImageResource(R.drawable.ic_shortcut_horoscop_star4);
                break;
            case 5:
                ivStar.setImageResource(R.drawable.ic_shortcut_horoscop_star5);
                break;
        }
    }

    /**
     * Receives 0 when getHoroscopeIcon finds no match for the label.
     */
    public void setIcon(int bgResId) {
        ivIcon.setImageResource(bgResId);
    }
}
