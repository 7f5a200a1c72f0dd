/*
 * Shows a fuel price card: a predicted price change with a direction arrow and tooltip, the last
 * update date, and two rows of four prices taken from the card. init inflates the layout and
 * caches every view. bind accepts only an OilCard and then calls updateUI. updateUI first resets
 * the change area to its falling-price look, then adjusts it for a rise or for no change.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.OilCard;

public class OilCardView extends CardView {
	/**
	 * Values compared against the card's change string; matching is exact and case sensitive.
	 */
	private final static String DOWN = "Down";
	private final static String UP = "Up";
	private final static String UNCHANGED = "Unchanged";

	private OilCard oilCard = null;

    private TextView tvPredictTime;
    private TextView tvTooltip;
    private LinearLayout llTooltipBubble;
    private View vTooltipTriangle;
    private ImageView ivChangeUp;
    private TextView tvChangeValue;
    private TextView tvChangeUnit;
    private TextView tvUpdateTime;

    private TextView tvFpcc92;
    private TextView tvFpcc95;
    private TextView tvFpcc98;
    private TextView tvFpccDiesel;

    private TextView tvCpc92;
    private TextView tvCpc95;
    private TextView tvCpc98;
    private TextView tvCpcDiesel;

    public OilCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        init(context);
    }

	@Override
	public boolean bind(EverydayCard card) {
		// instanceof also rejects null, so a failed bind leaves the earlier card and views in
		// place.
		if (card instanceof OilCard) {
			this.oilCard = (OilCard) card;
			updateUI();
			return true;
		}
		return false;
	}

    @Override
    public EverydayCard getCard() {
        return this.oilCard;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_oil);
    }

    public void init(Context context) {
        root = View.inflate(context, R.layout.view_everyday_oil, this);
        moreUrl = getResources().getString(R.string.everyday_oil_more_url);
        shareUrl = getResources().getString(R.string.everyday_oil_share_url);
        tvUpdateTime = root.findViewById(R.id.tvUpdateTime);
        tvPredictTime = root.findViewById(R.id.tvPredictTime);
        tvTooltip = root.findViewById(R.id.tvTooltip);
        llTooltipBubble = root.findViewById(R.id.llTooltipBubble);
        vTooltipTriangle = root.findViewById(R.id.vTooltipTriangle);

        ivChangeUp = root.findViewById(R.id.ivChangeIcon);
        tvChangeValue = root.findViewById(R.id.tvChangeValue);
        tvChangeUnit = root.findViewById(R.id.tvChangeUnit);

        tvFpcc92 = root.findViewById(R.id.tv_fpcc_92);
        tvFpcc95 = root.findViewById(R.id.tv_fpcc_95);
        tvFpcc98 = root.findViewById(R.id.tv_fpcc_98);
        tvFpccDiesel = root.findViewById(R.id.tv_fpcc_diesel);

        tvCpc92 = root.findViewById(R.id.tv_cpc_92);
        tvCpc95 = root.findViewById(R.id.tv_cpc_95);
        tvCpc98 = root.findViewById(R.id.tv_cpc_98);
        tvCpcDiesel = root.findViewById(R.id.tv_cpc_diesel);

        // Stored after the views are found; updateUI reads this context to decode the arrow
        // drawable.
        this.context = context;
        super.init();
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (oilCard != null) {

            // Resets the change area on every update, because a rotated arrow or a hidden tooltip
            // from an earlier card would otherwise carry over.
            ivChangeUp.setImageResource(R.drawable.arrow);
            tvTooltip.setText(R.string.everyday_oil_hint_change_down);
            llTooltipBubble.setVisibility(VISIBLE);
            vTooltipTriangle.setVisibility(VISIBLE);
            ivChangeUp.setVisibility(VISIBLE);
            tvChangeUnit.setVisibility(VISIBLE);

			// There are only three outcomes. Up rotates the arrow and switches the hint. Unchanged
			// hides the tooltip, triangle, arrow and unit. Every other value, including Down or
			// null, keeps the reset look.
			if (UP.equals(oilCard.getChange())) {
                // Turn the arrow upside down for a price rise
                Bitmap ori_img = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow);
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(180);
                // A fresh rotated bitmap is decoded and built from the drawable on each rise
                // update; it is not reused between updates.
                Bitmap rotate_img = Bitmap.createBitmap(ori_img, 0, 0, ori_img.getWidth(), ori_img.getHeight(), rotateMatrix, true);

                ivChangeUp.setImageBitmap(rotate_img);
				tvTooltip.setText(R.string.everyday_oil_hint_change_up);

			} else if (UNCHANGED.equals(oilCard.getChange())) {
                llTooltipBubble.setVisibility(GONE);
                vTooltipTriangle.setVisibility(GONE);
                ivChangeUp.setVisibility(GONE);
                tvChangeUnit.setVisibility(GONE);
            }

            // Change value and predicted time are written in all three cases; for Unchanged the
            // value stays visible while its unit is hidden.
            tvChangeValue.setText(oilCard.getChangeValue());
            tvPredictTime.setText(oilCard.getChangeTime());

            String lastUpdateLabel = getResources().getString(R.string.everyday_last_update_2);
            // The label text is joined directly to the date formatted as year/month/day.
            tvUpdateTime.setText(lastUpdateLabel + oilCard.getFormattedDateFromTsUpdate("yyyy/MM/dd"));

            // Prices are shown exactly as the card returns them, with no formatting here.
            tvFpcc92.setText(oilCard.getFpcc92());
            tvFpcc95.setText(oilCard.getFpcc95());
            tvFpcc98.setText(oilCard.getFpcc98());
            tvFpccDiesel.setText(oilCard.getFpccDiesel());

            tvCpc92.setText(oilCard.getCpc92());
            tvCpc95.setText(oilCard.getCpc95());
            tvCpc98.setText(oilCard.getCpc98());
            tvCpcDiesel.setText(oilCard.getCpcDiesel());

        }
    }
}
