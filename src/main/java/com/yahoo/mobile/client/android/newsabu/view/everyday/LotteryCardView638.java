/*
 * Concrete lottery card with its own title, links, gradient background and section styles on top
 * of LotteryCardView. The constructor calls init, which sets the more and share URLs and then
 * inflates the shared layout. updateUI fills the title, date, issue, top prize and both number
 * sections from the bound card.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;

import com.yahoo.mobile.client.android.newsabu.R;

public class LotteryCardView638 extends LotteryCardView {

    public LotteryCardView638(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        init(context);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_lottery638);
    }

    /**
     * The URLs are assigned before the base init inflates the layout and runs the shared setup.
     */
    @Override
    public void init(Context context) {
        moreUrl = getResources().getString(R.string.everyday_lottery638_more_url);
        shareUrl = getResources().getString(R.string.everyday_lottery638_share_url);
        super.init(context);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (lotteryCard != null) {
            ivBackground.setBackgroundResource(R.drawable.bg_everyday_gradient_lottery638);
            // The issue line wraps the period between ISSUE_PREFIX and ISSUE_SUFFIX, so a period
            // of 123 becomes the prefix, then 123, then the suffix.
            tvTitle.setText(lotteryCard.getTitle() + TITLE_SUFFIX);
            tvDate.setText(lotteryCard.getResultDate());
            tvIssue.setText(
                    new StringBuilder(ISSUE_PREFIX)
                            .append(lotteryCard.getResultPeriod())
                            .append(ISSUE_SUFFIX)
                            .toString());
            tvPrize.setText(lotteryCard.getTopPrize());

            setSection1Layout(
                    R.color.everyday_lottery_638_section1_text,
                    R.drawable.bg_everyday_lottery638_section_1);

            setSection2Layout(R.drawable.bg_everyday_lottery638_section_2);
        }
    }
}
