package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.common.util.ImageFetcher;

/**
 * A story or video row: thumbnail, title and a line with the publisher (and, when asked, the
 * time since publication). The row kind of {@link #bind(Content, int)} is in its two low bits
 * (0 first, 1 middle, 2 last, 3 single) and picks the row's background; higher bits are
 * ignored. In a list's choice mode a check box shows the row's selection.
 */
public class MediumRowView extends FrameLayout {

    private static final int[] ROW_BACKGROUNDS = {
            R.drawable.bg_medium_row_first, R.drawable.bg_medium_row_mid,
            R.drawable.bg_medium_row_end, R.drawable.bg_medium_row_single};

    private final LinearLayout contentRow;
    private final ImageView ivThumbnail;
    private final TextView tvTitle;
    private final TextView tvSource;
    private final CheckBox cbSelected;
    private final boolean useOverrideTitle;
    private final int thumbWidth;
    private boolean isDisplayTime;

    public MediumRowView(Context context) {
        this(context, false);
    }

    private MediumRowView(Context context, boolean useOverrideTitle) {
        super(context);
        this.useOverrideTitle = useOverrideTitle;
        thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,
                getResources().getDisplayMetrics());

        contentRow = new LinearLayout(context);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setGravity(Gravity.CENTER_VERTICAL);

        cbSelected = new CheckBox(context);
        cbSelected.setClickable(false);
        cbSelected.setFocusable(false);
        cbSelected.setVisibility(View.GONE);
        contentRow.addView(cbSelected, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ivThumbnail = new ImageView(context);
        ivThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentRow.addView(ivThumbnail, new LinearLayout.LayoutParams(thumbWidth, thumbWidth * 9 / 16));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int gap = thumbWidth / 8;
        texts.setPadding(gap, 0, 0, 0);
        tvTitle = new TextView(context);
        tvTitle.setMaxLines(2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvSource = new TextView(context);
        tvSource.setSingleLine(true);
        texts.addView(tvTitle);
        texts.addView(tvSource);
        contentRow.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        addView(contentRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static MediumRowView createMediumRowView(Context context) {
        return new MediumRowView(context, false);
    }

    public static MediumRowView createMediumRowView(Context context, boolean useOverrideTitle) {
        return new MediumRowView(context, useOverrideTitle);
    }

    /** 1 shows a square thumbnail; any other value a 16:9 one. */
    public void setThumbAspect(int aspect) {
        ivThumbnail.getLayoutParams().height = aspect == 1 ? thumbWidth : thumbWidth * 9 / 16;
        ivThumbnail.requestLayout();
    }

    public void setIsDisplayTime(boolean isDisplayTime) {
        this.isDisplayTime = isDisplayTime;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        contentRow.setPadding(left, top, right, bottom);
    }

    public void setChoiceMode(int choiceMode, boolean isSelected) {
        boolean choosing = choiceMode != AbsListView.CHOICE_MODE_NONE;
        cbSelected.setVisibility(choosing ? View.VISIBLE : View.GONE);
        cbSelected.setChecked(choosing && isSelected);
    }

    public void bind(Content content, int type) {
        setBackgroundResource(ROW_BACKGROUNDS[type & 0x3]);
        tvTitle.setText(useOverrideTitle ? content.getOverrideTitle() : content.getTitle());

        String source = content.getPublisher() != null ? content.getPublisher() : "";
        if (isDisplayTime && content.getPublished() > 0) {
            CharSequence time = DateUtils.getRelativeTimeSpanString(content.getPublished() * 1000L,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            source = source.isEmpty() ? time.toString() : source + " · " + time;
        }
        tvSource.setText(source);

        String thumbnailUrl = content.getThumbnailUrl();
        ivThumbnail.setImageDrawable(null);
        if (TextUtils.isEmpty(thumbnailUrl)) {
            ivThumbnail.setVisibility(View.GONE);
        } else {
            ivThumbnail.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().displayImage(thumbnailUrl, ivThumbnail);
        }
    }
}
