/*
 * Fills a thumbnail-and-text row from a Content. bind picks the title, builds the source line,
 * chooses a thumbnail URL through a chain of fallbacks, and sets the background and divider from
 * the row type. The override-title and display-time settings are read inside bind, so they must be
 * in place before it runs. Choice mode, thumb aspect and content padding act on the views at once.
 * Both constructors run init, which looks up the child views every setter relies on, so the layout
 * must contain all of those ids.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsDateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A stream row with a thumbnail on the left and the title and source on the right.
 *
 * bind's type works as in FollowRowView: the low two bits pick the background, 0 first, 1 middle,
 * 2 end, 3 single. With ROW_PLAIN (0x20) set the row has no card background, only a divider above
 * every row but the first, as the list pages use it.
 */
public class MediumRowView extends FrameLayout {
    /**
     * This bit lies above the two position bits, so the two combine: ROW_PLAIN | 2 = 0x22 is a
     * plain end row.
     */
    public static final int ROW_PLAIN = 0x20;

    public static final int THUMB_ASPECT_SQUARE = 0;
    public static final int THUMB_ASPECT_16_9 = 1;

    private View vBackground;
    private View vDivider;
    private View vContent;
    private ImageView ivThumbnail;
    private ImageView ivPlay;
    private TextView tvTitle;
    private TextView tvSource;
    private ImageView ivChoiceModeIndicator;

    /**
     * Only createMediumRowView(context, true) sets this; a row built through a constructor keeps
     * false.
     */
    private boolean useOverrideTitle;
    private boolean isDisplayTime;

    public static MediumRowView createMediumRowView(Context context) {
        return createMediumRowView(context, false);
    }

    public static MediumRowView createMediumRowView(Context context, boolean useOverrideTitle) {
        MediumRowView view = new MediumRowView(context);
        view.useOverrideTitle = useOverrideTitle;
        // The horizontal padding is applied only through the factory methods, not by the
        // constructors.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.medium_row_view_padding_horizontal);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    public MediumRowView(Context context) {
        super(context);
        init(context);
    }

    public MediumRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_medium_row, this);
        vBackground = findViewById(R.id.vBackground);
        vDivider = findViewById(R.id.vDivider);
        vContent = findViewById(R.id.rlContentMeta);
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSource = (TextView) findViewById(R.id.tvSource);
        ivChoiceModeIndicator = (ImageView) findViewById(R.id.ivIndicator);
    }

    /**
     * THUMB_ASPECT_SQUARE or THUMB_ASPECT_16_9; the thumbnail keeps its width.
     */
    public void setThumbAspect(int aspect) {
        ViewGroup.LayoutParams lp = ivThumbnail.getLayoutParams();
        // lp.width must already hold a pixel size from the layout: a width of 160 gives a height
        // of 160 * 9 / 16 = 90, and the square aspect copies the width.
        lp.height = aspect == THUMB_ASPECT_16_9 ? lp.width * 9 / 16 : lp.width;
        ivThumbnail.setLayoutParams(lp);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        vContent.setPadding(left, top, right, bottom);
    }

    /**
     * When set, the source line also shows the publish time.
     */
    public void setIsDisplayTime(boolean isDisplayTime) {
        this.isDisplayTime = isDisplayTime;
    }

    public void setChoiceMode(boolean enable, boolean checked) {
        if (enable) {
            // The indicator is shown only while choice mode is on, and checked picks its icon.
            ivChoiceModeIndicator.setImageResource(checked ? R.drawable.ic_choicemode_checked : R.drawable.ic_choicemode_unchecked);
            ivChoiceModeIndicator.setVisibility(View.VISIBLE);
        } else {
            ivChoiceModeIndicator.setVisibility(View.GONE);
        }
    }

    public void bind(Content content, int type) {
        String title = content.getTitle();
        // A null or empty override title falls back to the plain title.
        if (useOverrideTitle && !StringUtils.isEmpty(content.getOverrideTitle())) {
            title = content.getOverrideTitle();
        }
        tvTitle.setText(title);
        tvSource.setText(getSource(content));

        String url = getThumbnailUrl(content);
        // With no URL from any source the thumbnail is hidden rather than left showing an earlier
        // image.
        if (url != null) {
            ivThumbnail.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().displayImage(url, ivThumbnail);
        } else {
            ivThumbnail.setVisibility(View.GONE);
        }
        ivPlay.setVisibility(content.isVideo() ? View.VISIBLE : View.GONE);

        // Only the low two bits give the position: 0x22 & 3 = 2, the end row.
        int position = type & 3;
        if ((type & ROW_PLAIN) != 0) {
            vBackground.setBackgroundResource(0);
            // Plain rows clear the background (resource 0) and show the divider only for middle
            // and end rows, since a first or single row has no row above it.
            vDivider.setVisibility(position == 0 || position == 3 ? View.GONE : View.VISIBLE);
            // Returning here keeps the card backgrounds below from being applied.
            return;
        }
        switch (position) {
            case 0:
                vDivider.setVisibility(View.GONE);
                vBackground.setBackgroundResource(R.drawable.bg_medium_row_first);
                break;
            case 1:
                vDivider.setVisibility(View.VISIBLE);
                vBackground.setBackgroundResource(R.drawable.bg_medium_row_mid);
                break;
            case 2:
                vDivider.setVisibility(View.VISIBLE);
                vBackground.setBackgroundResource(R.drawable.bg_medium_row_end);
                break;
            // Catches position 3, the single row; type & 3 cannot exceed 3.
            default:
                vDivider.setVisibility(View.GONE);
                vBackground.setBackgroundResource(R.drawable.bg_medium_row_single);
                break;
        }
    }

    private String getSource(Content content) {
        // A null publisher becomes empty, so with time shown the line starts " - " followed by the
        // formatted time.
        String source = content.getPublisher() != null ? content.getPublisher() : "";
        long timestamp = content.getPublished();
        // A timestamp of 0 counts as missing and adds no time.
        if (isDisplayTime && timestamp != 0) {
            source = new StringBuilder(source).append(" - ")
                    .append(NewsDateUtils.formatTimestamp(getContext(), R.string.stream_published_timeformat, timestamp))
                    .toString();
        }
        return source;
    }

    private static String getThumbnailUrl(Content content) {
        // The order is the explicit thumbnail URL, then the first thumbnail in the list, then the
        // main image. The result is null only when all three are missing.
        if (!StringUtils.isEmpty(content.getThumbnailUrl())) {
            return content.getThumbnailUrl();
        }
        if (content.getThumbnails() != null && !content.getThumbnails().isEmpty()) {
            return content.getThumbnails().get(0).getUrl();
        }
        ImageResolution mainImage = content.getMainImage();
        return mainImage != null ? mainImage.getUrl() : null;
    }
}
