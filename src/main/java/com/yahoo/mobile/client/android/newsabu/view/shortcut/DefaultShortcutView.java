/*
 * Renders one shortcut item as a fixed-width white tile with a title, a shortened caption and an
 * avatar image. Every constructor calls init, which inflates the layout, sizes the tile and caches
 * the child views. bind fills the tile from a ShortcutDataItem and can run again on the same view;
 * it first restores the caption color through clear.
 */
package com.yahoo.mobile.client.android.newsabu.view.shortcut;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ShortcutDataItem;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;

public class DefaultShortcutView extends RelativeLayout {

    private TextView tvContent;
    private TextView tvTitle;
    private AvatarView avIcon;

    public DefaultShortcutView(Context context) {
        super(context);
        init(context);
    }

    public DefaultShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Restores the caption's default color before each bind. The SDK check uses Context.getColor
     * on API 23 and above and the Resources lookup below that.
     */
    private void clear() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvContent.setTextColor(getContext().getColor(R.color.shortcut_content_text));
        } else {
            tvContent.setTextColor(getResources().getColor(R.color.shortcut_content_text));
        }
    }

    private void init(Context context) {
        inflate(context, R.layout.shortcut_default, this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 88dp is converted to pixels for the screen density, so the tile has a fixed width while
        // its height wraps the content. The 12dp bottom padding is converted the same way.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, dm);
        LayoutParams layoutParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(Color.WHITE);
        setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));

        tvContent = findViewById(R.id.tvContent);
        tvTitle = findViewById(R.id.tvTitle);
        avIcon = findViewById(R.id.avIcon);
        avIcon.setDefaultColor(R.color.shortcut_avatar_default);
        avIcon.setDefaultIcon(R.drawable.shortcut_logo);
    }

    public void bind(ShortcutDataItem shortcutDataItem) {
        clear();
        // The item is stored as the view's tag so it can be read back from the view later.
        setTag(shortcutDataItem);
        // A null or empty label hides the title with GONE, so it takes no layout space.
        if (shortcutDataItem.getLabel() != null && shortcutDataItem.getLabel().length() != 0) {
            tvTitle.setText(shortcutDataItem.getLabel());
            tvTitle.setVisibility(VISIBLE);
        } else {
            tvTitle.setVisibility(GONE);
        }
        if (shortcutDataItem.getCaption() != null && shortcutDataItem.getCaption().length() != 0) {
            String contentString = shortcutDataItem.getCaption();
            String printString = contentString;
            // Captions longer than five characters are cut to four plus an ellipsis: "abcdef"
            // shows as "abcd...". A caption of exactly five characters is shown whole.
            if (contentString.length() > 5) {
                printString = contentString.substring(0, 4) + "...";
            }
            tvContent.setText(printString);
            tvContent.setVisibility(VISIBLE);
        } else {
            tvContent.setVisibility(GONE);
        }
        avIcon.bind(shortcutDataItem.getImageUrl(), "", "");
    }
}
