/*
 * Shows a horoscope card with an icon, a title and a summary, reusing the sign settings and
 * lookups of HoroscopeCardView. The parent constructor inflates the layout chosen by getLayoutRes,
 * and then this class's own init finds its three views and wires the content click. bind stores a
 * HoroscopeAUCard and calls updateUI. updateUI reads the sign id through loadSettings, builds a
 * web-search more link from the sign's display name, and fills the views. It sets no ratings,
 * lucky values or video block.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HoroscopeAUCard;

public class HoroscopeAUCardView extends HoroscopeCardView {

    /**
     * Null until bind accepts a HoroscopeAUCard. The content click and updateUI do nothing while
     * it is null.
     */
    private HoroscopeAUCard horoscopeCard;

    private ImageView ivHoroscopeIcon;
    private TextView tvTitle;
    private TextView tvContent;

    /**
     * Hides the parent's private field of the same name. Only this class's updateUI sets it, so
     * getSettingsDefaultOption here reads this copy.
     */
    private String currentHoroscope;

    public HoroscopeAUCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        init(context);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_everyday_au_horoscope;
    }

    /**
     * Returns 0 for any name other than the twelve lowercase keys listed, such as a capitalised
     * "Leo".
     */
    @DrawableRes
    private int getHoroscopeIcon(String horoscopeName) {
        switch (horoscopeName) {
            case "aries":
                return R.drawable.ic_horoscope_aries;
            case "taurus":
                return R.drawable.ic_horoscope_taurus;
            case "gemini":
                return R.drawable.ic_horoscope_gemini;
            case "cancer":
                return R.drawable.ic_horoscope_cancer;
            case "leo":
                return R.drawable.ic_horoscope_leo;
            case "virgo":
                return R.drawable.ic_horoscope_virgo;
            case "libra":
                return R.drawable.ic_horoscope_libra;
            case "scorpio":
                return R.drawable.ic_horoscope_scorpio;
            case "sagittarius":
                return R.drawable.ic_horoscope_sagittarius;
            case "capricorn":
                return R.drawable.ic_horoscope_capricorn;
            case "aquarius":
                return R.drawable.ic_horoscope_aquarius;
            case "pisces":
                return R.drawable.ic_horoscope_pisces;
            default:
                return 0;
        }
    }

    /**
     * Runs after the parent constructor has already inflated this class's layout, so root holds
     * these views here. It clears the more and share URLs that the parent set from resources, then
     * calls CardView's no-argument init; updateUI sets moreUrl again later.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        tvTitle = root.findViewById(R.id.tvTitle);
        tvContent = root.findViewById(R.id.tvContent);
        ivHoroscopeIcon = root.findViewById(R.id.ivHoroscopeIcon);

        moreUrl = "";
        shareUrl = "";
        this.context = context;
        super.init();

        root.findViewById(R.id.content_item_horoscope_au).setOnClickListener(view -> onContentClick(view));
    }

    /**
     * Passes clicks on only once a card is bound. It tags the clicked view with root so the
     * receiver can reach this card's layout.
     */
    private void onContentClick(View view) {
        if (horoscopeCard != null) {
            view.setTag(root);
            onButtonsClickListener.onButtonsClick(view);
        }
    }

    @Override
    public boolean bind(EverydayCard card) {
        // Returns false without redrawing when the same card object is bound again, and also when
        // null is bound before any card.
        if (card == horoscopeCard) {
            return false;
        }

        if (card instanceof HoroscopeAUCard) {
            this.horoscopeCard = (HoroscopeAUCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return horoscopeCard;
    }


    /**
     * Before updateUI has run, the field is null, which getHoroscopeIndex treats as empty and maps
     * to 0. The first option is then the default, even with no card bound.
     */
    @Override
    public int getSettingsDefaultOption() {
        return getHoroscopeIndex(currentHoroscope);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_horoscope);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(VISIBLE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (horoscopeCard == null) {
            return;
        }
        currentHoroscope = loadSettings();
        // The query is the display name at the id's position in everydayHoroscopeNames. An id not
        // in the ids array gives an empty name, so the query has no terms.
        moreUrl = new StringBuilder("https://search.yahoo.com/search?p=")
                .append(getHoroscopeNameFromId(currentHoroscope))
                .toString();
        ivHoroscopeIcon.setImageResource(getHoroscopeIcon(currentHoroscope));
        tvTitle.setText(horoscopeCard.getTitle());
        tvContent.setText(horoscopeCard.getSummary());
    }
}
