/*
 * Shows an invoice prize card: a title, the first and second prize numbers, a set of third prize
 * numbers split across paired views, and an optional fourth prize line. init inflates the layout
 * and finds the fixed views during construction. bind stores an InvoiceCard and calls updateUI,
 * which fills everything from it. The third prize views are found by building id names at run
 * time, so the layout must define them in the pattern setPrize3 uses.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.InvoiceCard;

public class InvoiceCardView extends CardView {

    private Context context;
    private Resources resources;
    private String pkgName;

    /**
     * Null until bind accepts an InvoiceCard. updateUI does nothing before then.
     */
    private InvoiceCard invoiceCard = null;

    private TextView tvTitle;
    private TextView tvPrize1;
    private TextView tvPrize2;
    private View vSeparator3;
    private TextView tvPrize4;
    private TextView tvPrizeTitle4;

    public InvoiceCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        init(context);
    }

    /**
     * Each entry longer than five characters is split after its fifth character into tvPrize3_N_1
     * and tvPrize3_N_2, with N counting from 1. For example, "12345678" at index 0 puts "12345" in
     * tvPrize3_1_1 and "678" in tvPrize3_1_2. Null entries and entries of five characters or fewer
     * are skipped, so their views keep their previous text.
     */
    private void setPrize3() {
        String[] prize3 = invoiceCard.getPrizeType3();
        for (int i = 0; i < prize3.length; i++) {
            if (null == prize3[i] || prize3[i].length() <= 5) {
                continue;
            }
            String str1 = prize3[i].substring(0, 5);
            String str2 = prize3[i].substring(5);
            int res;
            res = resources.getIdentifier(new StringBuilder("tvPrize3_")
                    .append(i + 1)
                    .append("_1").toString(), "id", pkgName);
            ((TextView) root.findViewById(res)).setText(str1);
            res = resources.getIdentifier(new StringBuilder("tvPrize3_")
                    .append(i + 1)
                    .append("_2").toString(), "id", pkgName);
            ((TextView) root.findViewById(res)).setText(str2);
        }
    }

    /**
     * When there is at least one fourth prize, the separator, title and value are shown together,
     * with the prizes joined by commas and no spaces, such as "111,222". A null or empty array
     * hides all three.
     */
    private void setPrize4() {
        String[] prize4 = invoiceCard.getPrizeType4();
        if (null != prize4 && prize4.length > 0) {
            vSeparator3.setVisibility(VISIBLE);
            tvPrizeTitle4.setVisibility(VISIBLE);
            tvPrize4.setVisibility(VISIBLE);
            tvPrize4.setText(TextUtils.join(",", prize4));
        } else {
            vSeparator3.setVisibility(GONE);
            tvPrizeTitle4.setVisibility(GONE);
            tvPrize4.setVisibility(GONE);
        }
    }

    /**
     * Rebinds every time; other card types return false.
     */
    @Override
    public boolean bind(EverydayCard card) {
        if (card instanceof InvoiceCard) {
            invoiceCard = (InvoiceCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return invoiceCard;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_invoice);
    }

    /**
     * Called once from the constructor. moreUrl and shareUrl come from string resources before the
     * parent init runs.
     */
    public void init(Context context) {
        this.context = context;
        resources = context.getResources();
        pkgName = context.getPackageName();
        root = inflate(context, R.layout.view_everyday_invoice, this);
        moreUrl = resources.getString(R.string.everyday_invoice_more_url);
        shareUrl = resources.getString(R.string.everyday_invoice_share_url);

        tvTitle = root.findViewById(R.id.tvTitle);
        tvPrize1 = root.findViewById(R.id.tvPrize1);
        tvPrize2 = root.findViewById(R.id.tvPrize2);
        tvPrize4 = root.findViewById(R.id.tvPrize4);
        tvPrizeTitle4 = root.findViewById(R.id.tvPrizeTitle4);
        vSeparator3 = root.findViewById(R.id.vSeparator3);
        super.init();
    }

    /**
     * This card offers sharing but no settings.
     */
    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (invoiceCard != null) {
            tvTitle.setText(invoiceCard.getTitle());
            tvPrize1.setText(invoiceCard.getPrizeType1());
            tvPrize2.setText(invoiceCard.getPrizeType2());
            setPrize3();
            setPrize4();
        }
    }
}
