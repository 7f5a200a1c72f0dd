/*
 * Displays one game entry as an icon, title and description, with the icon loaded asynchronously
 * through Glide.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.GameModuleContent;
import com.yahoo.mobile.common.util.ImageFetcher;

public class GameView extends FrameLayout {
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvContent;
    private View vAction;

    public GameView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_game_content, this);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    /**
     * bind title, content and image url
     *
     * @param item_ item
     */
    public void bind(GameModuleContent item_) {
        // A null item leaves the view unchanged.
        if (item_ == null) return;

        setIcon(item_.getImage().getUrl());
        tvTitle.setText(item_.getTitle());
        tvContent.setText(item_.getDescription());
    }

    public void setIcon(String url) {
        // A null or empty URL returns before Glide runs, so the icon keeps whatever it showed
        // before.
        if (url == null || url.isEmpty()) {
            return;
        }

        // The URL goes through ImageFetcher.forceToHttps, and the loaded image is center-cropped
        // into ivIcon, with the request tied to this view's context.
        Glide.with(getContext())
                .load(ImageFetcher.forceToHttps(url))
                .centerCrop()
                .into(ivIcon);
    }
}
