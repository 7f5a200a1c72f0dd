/*
 * Shows the latest draw result of an HkMarksixCard: the period, six numbers, the second number,
 * the next ballot text and the prize. All rendering happens in bind, so updateUI does nothing and
 * new data appears only by binding a card. The settings icon is hidden and the share icon shown,
 * and the More and share URLs come from string resources.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.HkMarksixCard;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.List;

@SuppressLint("ViewConstructor")
public class HkMarksixCardView extends CardView {
    private static final String TAG = "HkMarksixCardView";
    /**
     * One view per main number, filled in order from the card's number list.
     */
    private TextView[] tvSection1 = new TextView[6];
    private TextView tvPeriod;
    private TextView tvSection2;
    private TextView tvNext;
    private TextView tvPrize;

    private HkMarksixCard data;

    public HkMarksixCardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context, onButtonsClickListener);

        // Layout and URLs are set before super.init(), which needs root to find the footer views.
        root = inflate(context, R.layout.view_everyday_hk_marksix, this);
        moreUrl = context.getString(R.string.everyday_hk_marksix_more_url);
        shareUrl = context.getString(R.string.everyday_hk_marksix_share_url);

        tvPeriod = (TextView) root.findViewById(R.id.tvPeriod);
        tvSection1[0] = (TextView) root.findViewById(R.id.tvSection1Number1);
        tvSection1[1] = (TextView) root.findViewById(R.id.tvSection1Number2);
        tvSection1[2] = (TextView) root.findViewById(R.id.tvSection1Number3);
        tvSection1[3] = (TextView) root.findViewById(R.id.tvSection1Number4);
        tvSection1[4] = (TextView) root.findViewById(R.id.tvSection1Number5);
        tvSection1[5] = (TextView) root.findViewById(R.id.tvSection1Number6);
        tvSection2 = (TextView) root.findViewById(R.id.tvSection2);
        tvNext = (TextView) root.findViewById(R.id.tvNext);
        tvPrize = (TextView) root.findViewById(R.id.tvPrize);
        super.init();
    }

    @Override
    public boolean bind(EverydayCard model) {
        if (model instanceof HkMarksixCard) {
            data = (HkMarksixCard) model;
            tvPeriod.setText(data.getResultPeriod());
            List<String> numbers = data.getResultNumbers();
            // A null list, or one not holding exactly six numbers, is logged and the six views
            // keep their previous text; the other fields are still updated.
            if (numbers == null || numbers.size() != tvSection1.length) {
                NewsLog.e(TAG, "length not match - data: " + numbers);
            } else {
                // fill up number to display
                for (int i = 0, len = numbers.size(); i < len; i++) {
                    // Index i of the list goes to the i-th view, e.g. the third number into
                    // tvSection1Number3.
                    tvSection1[i].setText(numbers.get(i));
                }
            }
            tvSection2.setText(data.getResultSecondNumber());
            // The next ballot text is inserted as the argument of the formatted resource string.
            tvNext.setText(getContext().getString(R.string.everyday_hk_marksix_bollot, data.getNextBallot()));
            tvPrize.setText(data.getLotto());
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return data;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_marksix);
    }

    @Override
    public void initFooterIcons() {
        // No settings for this card, so the settings icon takes no space and CardView's settings
        // defaults apply.
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
    }

}
