/*
 * A fixed-width shortcut tile showing a shortened caption, a label and an avatar image for one
 * ShortcutDataItem. init sizes it, fills it white and caches its child views. bind then fills
 * those views and stores the item as the view tag, which ShortcutCollectionView reads when the
 * tile is clicked.
 */
package com.yahoo.mobile.client.android.newsabu.view.shortcut;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;

public class TvShortcutView extends RelativeLayout {

    private TextView tvContent;
    private TextView tvTitle;
    private AvatarView avIcon;

    public TvShortcutView(Context context) {
        super(context);
        init(context);
    }

    public TvShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.shortcut_tv, this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 88dp converted to pixels by screen density; for example, density 2.0 gives 176px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, displayMetrics);
        setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        // 12dp of bottom padding, converted the same way.
        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
        setPadding(0, 0, 0, paddingBottom);

        tvContent = findViewById(R.id.tvContent);
        tvTitle = findViewById(R.id.tvTitle);
        avIcon = findViewById(R.id.avIcon);
        avIcon.setDefaultColor(R.color.shortcut_avatar_default);
    }

    public void bind(ShortcutDataItem item) {
        // ShortcutCollectionView.onClickInternal reads this tag back to identify the item.
        setTag(item);

        String caption = item.getCaption();
        // Captions longer than five characters become their first four characters plus "...". A
        // five-character caption is kept whole, and a six-character one shows four characters plus
        // the dots.
        if (caption.length() > 5) {
            caption = caption.substring(0, 4) + "...";
        }
        tvContent.setText(caption);
        tvTitle.setText(item.getLabel());

        avIcon.bind(item.getImageUrl(), "", "");
    }

}
