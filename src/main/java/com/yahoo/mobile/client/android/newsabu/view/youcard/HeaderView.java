/*
 * Builds a horizontal action-bar header with back, like and save buttons and a like count. The
 * count shown is the number of other likes plus one while liked, so likeCountWithoutSelf is stored
 * apart from the liked flag. Like and save clicks propose the toggled state to the Listener and
 * apply it only if the listener returns true, while updateLikeState and setSaveState set state
 * from outside without asking the listener.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.FollowCountConverter;
import com.yahoo.mobile.common.util.FujiUiUtils;

public class HeaderView extends LinearLayout implements View.OnClickListener {
    private View backButton;
    private TextView likeCountView;
    private ImageView likeButton;
    private ImageView saveButton;

    private boolean isSaved = false;
    private boolean isLiked = false;

    /**
     * Likes from other users; the shown count adds one while isLiked is true.
     */
    private int likeCountWithoutSelf = 0;

    @Nullable
    private Listener listener;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // util
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_header, this);

        //set init self layout
        Resources res = getResources();
        int height = res.getDimensionPixelSize(R.dimen.actionbar_height);
        // The header sets its own size: full width, actionbar_height tall, with equal padding on
        // all sides.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        int padding = res.getDimensionPixelSize(R.dimen.youcard_header_padding);
        setPadding(padding, padding, padding, padding);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passes the start and end header colors to FujiUiUtils for this view.
        FujiUiUtils.setHeaderColor(ContextCompat.getColor(context, R.color.youcard_header_bg_start),
            ContextCompat.getColor(context, R.color.youcard_header_bg_end), this);

        //init view
        backButton = findViewById(R.id.back);
        likeCountView = (TextView)findViewById(R.id.likeCount);
        likeButton = (ImageView)findViewById(R.id.like);
        saveButton = (ImageView)findViewById(R.id.save);

        //set click listeners
        backButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void setLikeState(boolean isLiked) {
        this.isLiked = isLiked;
        if (isLiked) {
            // Liked shows others plus one, so 9 others show 10.
            updateLikeCountView(likeCountWithoutSelf + 1);
            likeButton.setImageResource(R.drawable.ic_like_white);
        } else {
            updateLikeCountView(likeCountWithoutSelf);
            likeButton.setImageResource(R.drawable.ic_not_like_white);
        }
    }

    private void updateLikeCountView(int count) {
        // Zero or negative counts hide the text with INVISIBLE, so it still holds its space in the
        // row.
        if (count <= 0) {
            likeCountView.setVisibility(INVISIBLE);
        } else {
            String likeCountString = FollowCountConverter.getStringOfCount(count);
            // The text is only reset when the formatted string changes, avoiding a new layout for
            // an identical value.
            if (!likeCountString.equals(likeCountView.getText().toString())) {
                likeCountView.setText(likeCountString);
            }
            likeCountView.setVisibility(VISIBLE);

        }
    }

    /**
     * newLikeCountWithoutSelf includes this user when uiIsLiked: a total of 10 while liked stores
     * 9 and shows 10, and a total of 10 while not liked stores 10 and shows 10.
     */
    public void updateLikeState(boolean uiIsLiked, int newLikeCountWithoutSelf) {
        // The number of others' like should subtract one when the user is liked.
        if (uiIsLiked) {
            newLikeCountWithoutSelf--;
        }

        this.likeCountWithoutSelf = newLikeCountWithoutSelf;

        updateLikeCountView(newLikeCountWithoutSelf);
        setLikeState(uiIsLiked);
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isSaved() {
        return isSaved;
    }

    // be careful to call this when animating since it will cause the view to invalidate (measure & layout)
    public void setSaveState(boolean isSaved) {
        this.isSaved = isSaved;
        if (isSaved) {
            saveButton.setImageResource(R.drawable.ic_save_white);
        } else {
            saveButton.setImageResource(R.drawable.ic_not_save_white);
        }
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click, back included, is ignored.
        if (listener == null) {
            return;
        }

        if (v == backButton) {
            listener.onBackButtonClicked();
        } else if (v == likeButton) {
            // The listener sees the proposed state; returning false leaves the button and count as
            // they were.
            boolean likeNext = !isLiked;

            if (listener.onLikeButtonClicked(likeNext)) {
                setLikeState(likeNext);
            }
        } else if (v == saveButton) {
            boolean saveNext = !isSaved;

            if (listener.onSaveButtonClicked(saveNext)) {
                setSaveState(saveNext);
            }
        }
    }


    /**
     * Callbacks for the header buttons; the like and save callbacks return whether the toggled
     * state should be shown.
     */
    public interface Listener {
        /**
         *
         * @param isLike the requested like state
         * @return whether the change was accepted
         */
        boolean onLikeButtonClicked(boolean isLike);

        /**
         *
         * @param isSave the requested save state
         * @return whether the change was accepted
         */
        boolean onSaveButtonClicked(boolean isSave);
        void onBackButtonClicked();
    }
}
