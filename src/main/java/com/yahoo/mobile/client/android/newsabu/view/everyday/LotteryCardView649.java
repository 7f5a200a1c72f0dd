/*
 * Specializes the lottery card for the 649 game. It supplies the title string, the more and share
 * URLs, and a footer with only the share icon. Its fill step writes the bound card's title, result
 * date, issue number and top prize, plus this game's section colors.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import app.strings.StringHelper;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.R;

public class LotteryCardView649 extends LotteryCardView {

    public LotteryCardView649(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        init(context);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_lottery649);
    }

    @Override
    public void init(Context context) {
        moreUrl = getResources().getString(R.string.everyday_lottery649_more_url);
        shareUrl = getResources().getString(R.string.everyday_lottery649_share_url);
        super.init(context);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        // With no card bound, every view keeps what it showed before.
        if (lotteryCard != null) {
            ivBackground.setBackgroundResource(R.drawable.bg_everyday_gradient_lottery649);
            tvTitle.setText(lotteryCard.getTitle() + "開獎");
            tvDate.setText(lotteryCard.getResultDate());
            // Wraps the period in 第…期, so a result period of 105 reads 第105期.
            tvIssue.setText(StringHelper.newBuilder("第").append(lotteryCard.getResultPeriod()).append("期").toString());
            tvPrize.setText(lotteryCard.getTopPrize());
            setSection1Layout(R.color.everyday_lottery_649_section1_text, R.drawable.bg_everyday_lottery649_section_1);
            setSection2Layout(R.drawable.bg_everyday_lottery649_section_2);
        }
    }
}
