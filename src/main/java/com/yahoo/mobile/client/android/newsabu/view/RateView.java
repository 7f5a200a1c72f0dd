/*
 * Shows an app ad's rating as five star images, or the ad's category text when the rating is below
 * 0.1. setRating multiplies the rating by MAX_RATE_LEVEL and resets every star to empty. It then
 * fills the stars before the unit range holding that value and puts a half or full star at the top
 * of that range.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.share.android.ads.Ad;

public class RateView extends LinearLayout {
    private static final int STAR_RESID = R.drawable.star;
    private static final int HALF_STAR_RESID = R.drawable.half_star;
    private static final int NULL_STAR_RESID = R.drawable.star_null;

    /**
     * The number of stars, also used as the multiplier from rating to star value.
     */
    private static final int MAX_RATE_LEVEL = 5;

    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    private TextView tvCategory;

    private Context mContext;

    public RateView(Context context) {
        super(context);
        setInnerView(context);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInnerView(context);
    }
    public RateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setInnerView(context);
    }

    /**
     * Every constructor calls this, so the star and category views are found before setRating can
     * use them.
     */
    private void setInnerView(Context context) {
        mContext = context;
        View.inflate(context, R.layout.view_rating, this);
        ivStar1 = (ImageView) findViewById(R.id.iv_star1);
        ivStar2 = (ImageView) findViewById(R.id.iv_star2);
        ivStar3 = (ImageView) findViewById(R.id.iv_star3);
        ivStar4 = (ImageView) findViewById(R.id.iv_star4);
        ivStar5 = (ImageView) findViewById(R.id.iv_star5);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
    }

    private void setRatingImage(ImageView imageView, int resid) {
        imageView.setImageResource(resid);
    }

    public void setRating(Ad.CPIAd cpiAd) {
    	// A null ad leaves whatever the view showed before.
    	if (cpiAd == null) {
    		return;
    	}
        double rating = cpiAd.getRatingPercent();
        // In category mode all five stars are hidden. The star branch below makes them visible
        // again.
        if (rating < .1) {
        	// rating is not available, show the category instead
        	tvCategory.setText(cpiAd.getCategory());
        	ivStar1.setVisibility(GONE);
        	ivStar2.setVisibility(GONE);
        	ivStar3.setVisibility(GONE);
        	ivStar4.setVisibility(GONE);
        	ivStar5.setVisibility(GONE);
        	tvCategory.setVisibility(VISIBLE);
        	return;
        }

        // Example: rating 0.73 gives 3.65, which falls in (3, 4], so stars 1 to 3 are full, star 4
        // is half and star 5 is empty. Rating 0.8 gives exactly 4.0, so stars 1 to 4 are full.
        double rate = MAX_RATE_LEVEL * rating;

        ivStar1.setVisibility(VISIBLE);
        ivStar2.setVisibility(VISIBLE);
        ivStar3.setVisibility(VISIBLE);
        ivStar4.setVisibility(VISIBLE);
        ivStar5.setVisibility(VISIBLE);
        tvCategory.setVisibility(GONE);

        // Resetting all stars first clears any stars left from an ad shown earlier in this view.
        setRatingImage(ivStar1, NULL_STAR_RESID);
        setRatingImage(ivStar2, NULL_STAR_RESID);
        setRatingImage(ivStar3, NULL_STAR_RESID);
        setRatingImage(ivStar4, NULL_STAR_RESID);
        setRatingImage(ivStar5, NULL_STAR_RESID);

        if (rate <= 0) {
        	setVisibility(GONE);
        } else if (rate <= 1) {
            if (rate < 1) setRatingImage(ivStar1, HALF_STAR_RESID);
            else if (rate == 1) setRatingImage(ivStar1, STAR_RESID);
        } else if (rate <= 2) {
            setRatingImage(ivStar1, STAR_RESID);
            if (rate < 2) setRatingImage(ivStar2, HALF_STAR_RESID);
            else if (rate == 2) setRatingImage(ivStar2, STAR_RESID);
        } else if (rate <= 3) {
            setRatingImage(ivStar1, STAR_RESID);
            setRatingImage(ivStar2, STAR_RESID);
            if (rate < 3) setRatingImage(ivStar3, HALF_STAR_RESID);
            else if (rate == 3) setRatingImage(ivStar3, STAR_RESID);
        } else if (rate <= 4) {
            setRatingImage(ivStar1, STAR_RESID);
            setRatingImage(ivStar2, STAR_RESID);
            setRatingImage(ivStar3, STAR_RESID);
            if (rate < 4) setRatingImage(ivStar4, HALF_STAR_RESID);
            else if (rate == 4) setRatingImage(ivStar4, STAR_RESID);
        } else if (rate <= 5) {
            setRatingImage(ivStar1, STAR_RESID);
            setRatingImage(ivStar2, STAR_RESID);
            setRatingImage(ivStar3, STAR_RESID);
            setRatingImage(ivStar4, STAR_RESID);
            if (rate < 5) setRatingImage(ivStar5, HALF_STAR_RESID);
            else if (rate == 5) setRatingImage(ivStar5, STAR_RESID);
        }
    }
}
