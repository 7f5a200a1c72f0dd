/*
 * Shows up to five movies plus a poster taken from the first one. init caches the resources and
 * package name, inflates the layout and collects the five row containers by generated id names.
 * bind stores the card and calls updateUI, which fills rows from the card's titles, star numbers
 * and star icons and hides rows past the movie count. Star icons are picked by building a drawable
 * name at run time.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import app.strings.StringHelper;
import app.strings.UriBuilders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.MoviesCard;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class MoviesCardView extends CardView {
    /**
     * Number of row slots; the layout must hold ids rlMovie1 to rlMovie5 and the matching numbered
     * child views.
     */
    public static final int MAX_MOVIE_COUNT = 5;
    private Context context;
    private String pkgName;
    private Resources resources;

    private MoviesCard moviesCard = null;
    private List<RelativeLayout> moviesSlot = null;

    private ImageView ivMainVisual;


    public MoviesCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        init(context);
    }

    /**
     * Drops the first character of the icon value and appends the rest to ic_horoscope_star_, so a
     * value of x3 looks up ic_horoscope_star_3. The value needs at least one character. If no
     * drawable has that name, getIdentifier returns 0 and the current image is left unchanged.
     */
    private void setRatingIcon(String url, ImageView ivStar) {
        String iconName = url.substring(1);
        int resId = resources.getIdentifier(UriBuilders.concat("ic_horoscope_star_", iconName), "drawable", pkgName);
        if (resId != 0) {
            ivStar.setImageResource(resId);
        }
    }
    @Override
    public boolean bind(EverydayCard card) {
        if (card != null) {
            // The cast expects a MoviesCard; any other non-null card type throws
            // ClassCastException.
            this.moviesCard = (MoviesCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return this.moviesCard;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_movie);
    }

    public void init(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.pkgName = context.getPackageName();
        root = View.inflate(context, R.layout.view_everyday_movies, this);
        moreUrl = getResources().getString(R.string.everyday_movies_hk_more_url);
        shareUrl = getResources().getString(R.string.everyday_movies_hk_more_url);
        ivMainVisual = root.findViewById(R.id.ivMainVisual);

        moviesSlot = new ArrayList<>();
        for(int idx = 0; idx < MAX_MOVIE_COUNT; idx++) {
            // Ids are resolved by name with a 1-based suffix, so index 0 maps to rlMovie1 and list
            // positions match movie indexes.
            RelativeLayout rlMovie = root.findViewById(this.resources.getIdentifier(StringHelper.newBuilder("rlMovie").append(idx+1).toString(), "id", pkgName));
            moviesSlot.add(rlMovie);
        }
        super.init();
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public void updateUI() {
        if (moviesCard != null) {
            int movieSize = moviesCard.getMoviesCount();
            // With zero movies nothing is touched, so the rows and poster keep their earlier
            // state.
            if (movieSize > 0) {
                TextView tvMovie;
                TextView tvRatingNum;
                ImageView ivRatingStar;

                ImageFetcher.getInstance().displayImage(moviesCard.getPost(0), ivMainVisual);

                for(int idx = 0; idx < MAX_MOVIE_COUNT; idx++) {
                    RelativeLayout rl = moviesSlot.get(idx);
                    // For three movies, rows 1 to 3 are filled and shown while rows 4 and 5 are
                    // hidden; movies past the fifth are never shown.
                    if (idx < movieSize) {
                        // Child views are looked up by name on every update, using the same
                        // 1-based suffix as the row ids.
                        tvMovie = root.findViewById(resources.getIdentifier(StringHelper.newBuilder("tvMovie").append(idx+1).toString(), "id", pkgName));
                        ivRatingStar = root.findViewById(resources.getIdentifier(StringHelper.concatInt("ivRatingStar", idx+1), "id", pkgName));
                        tvRatingNum = root.findViewById(resources.getIdentifier(StringHelper.concatInt("tvRatingNum", idx+1), "id", pkgName));

                        tvMovie.setText(moviesCard.getChineseTitle(idx));
                        tvRatingNum.setText(moviesCard.getStarNumber(idx));
                        setRatingIcon(moviesCard.getStarIcon(idx), ivRatingStar);
                        rl.setVisibility(VISIBLE);
                    }else {
                        rl.setVisibility(GONE);
                    }
                }
            }
        }
    }

}
