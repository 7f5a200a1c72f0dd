/*
 * Shared base for lottery result cards. The constructor only caches the resources and the package
 * name. A subclass must call init, which inflates the lottery layout and finds its views, before
 * bind or the section helpers touch them. bind stores an EverydayLotteryCard and calls the
 * subclass's updateUI, which uses setSection1Layout and setSection2Layout to colour and fill the
 * number views.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayLotteryCard;

public abstract class LotteryCardView extends CardView {

    /**
     * Text placed before and after the result period in the issue line, and after the title.
     */
    public static final String ISSUE_PREFIX = "第";
    public static final String ISSUE_SUFFIX = "期";
    public static final String TITLE_SUFFIX = "開獎";

    public Resources resources;
    public String pkgName;
    public EverydayLotteryCard lotteryCard;

    public ImageView ivBackground;
    public TextView tvTitle;
    public TextView tvDate;
    public TextView tvIssue;
    public TextView tvSection2;
    public TextView tvPrize;

    public LotteryCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        resources = getResources();
        lotteryCard = null;
        pkgName = context.getPackageName();
    }

    @Override
    public boolean bind(EverydayCard card) {
        if (card instanceof EverydayLotteryCard) {
            lotteryCard = (EverydayLotteryCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return lotteryCard;
    }

    /**
     * Sets the context, inflates view_everyday_lottery and runs the parent init.
     * LotteryCardView638 assigns its URLs before calling this.
     */
    public void init(Context context) {
        this.context = context;
        root = inflate(context, R.layout.view_everyday_lottery, this);
        ivBackground = root.findViewById(R.id.ivBackground);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvDate = root.findViewById(R.id.tvDate);
        tvIssue = root.findViewById(R.id.tvIssue);
        tvSection2 = root.findViewById(R.id.tvSection2);
        tvPrize = root.findViewById(R.id.tvPrize);
        super.init();
    }

    /**
     * Styles up to six views, tvNo1 to tvNo6, found by building id names; views absent from the
     * layout are skipped. Every view found gets the colour and background, but text is set only
     * for positions the card supplies. With four numbers, tvNo5 and tvNo6 are styled and keep
     * their previous text.
     */
    public void setSection1Layout(int txtColorRes, int frameRes) {
        if (lotteryCard != null) {
            String[] section1Nums = lotteryCard.getSection1Num();
            for (int i = 0; i < 6; i++) {
                TextView tv = root.findViewById(resources.getIdentifier(
                        new StringBuilder("tvNo")
                        .append(i + 1).toString(), "id", pkgName));
                if (tv != null) {
                    tv.setTextColor(resources.getColor(txtColorRes));
                    tv.setBackgroundResource(frameRes);
                    if (i < section1Nums.length) {
                        tv.setText(section1Nums[i]);
                    }
                }
            }
        }
    }

    /**
     * Fills the single second-section view. Nothing changes while no card is bound.
     */
    public void setSection2Layout(int frameRes) {
        if (lotteryCard != null) {
            String section2Num = lotteryCard.getSection2Num();
            tvSection2.setBackgroundResource(frameRes);
            tvSection2.setText(section2Num);
        }
    }
}
