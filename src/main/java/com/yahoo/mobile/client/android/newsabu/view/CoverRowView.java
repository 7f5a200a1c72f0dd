/*
 * Shows a cover story: a header, a large image with title, source line and optional duration, and
 * a strip of up to six square thumbnails built from the cover's packages. bind copies the packages
 * into contentCollection and shows the first one in the large area. Tapping a thumbnail calls
 * toggleCollectionCoverImage, which shows that package in the large area instead. itemView holds
 * the highlighted thumbnail and mCurrentPosition its index, and both are kept in step.
 * setDefaultTextColor and setReadColors only change the title's color state list.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsDateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CoverRowView extends LinearLayout {

    /**
     * Cap on thumbnails shown: container children 0 to 5 are thumbnail slots, and child 6 is sized
     * only when there are more packages than this.
     */
    private static int NUM_MAX_VIDEOS = 6;

    private static final StreamProviderHelper contentProvider = ContentProviderFactory.getContentProvider();

    /* View */
    private TextView tvHeader;
    private TextView tvTitle;
    private TextView tvSource;
    private TextView tvDuration;
    private ImageView ivBackground;
    private ImageView ivBackgroundDescriptor;
    private LinearLayout collectionContainer;

    /* Data */
    private Content content;
    /**
     * Packages of the bound cover, cleared and refilled by each bind; an index here matches the
     * string tag set on thumbnail i.
     */
    private List<Content> contentCollection = new ArrayList<Content>();

    /* Variables */
    private View itemView;
    /**
     * Edge length in pixels of each square thumbnail, computed once in the constructor and applied
     * on every bind.
     */
    private int videoSize;
    /**
     * Index of the package shown in the large area; bind resets it to 0 and a tap on another
     * thumbnail updates it.
     */
    private int mCurrentPosition;

    public CoverRowView(Context context) {
        super(context);
        inflate(context, R.layout.content_cover_row, this);
        tvHeader = (TextView) this.findViewById(R.id.tvHeader);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvSource = (TextView) this.findViewById(R.id.tvSource);
        tvDuration = (TextView) this.findViewById(R.id.tvDuration);
        ivBackground = (ImageView) this.findViewById(R.id.ivBackground);
        ivBackgroundDescriptor = (ImageView) this.findViewById(R.id.ivBackgroundDescriptor);
        collectionContainer = (LinearLayout) this.findViewById(R.id.collectionContainer);
        // Adds 4 pixels of extra spacing between title lines, with the line-height multiplier left
        // at 1.
        tvTitle.setLineSpacing(4, 1);

        // Six thumbnails share the screen width, separated by seven margins
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: 1080 px wide with a 12 px margin gives (1080 - 84) / 6 = 166 px; integer
        // division drops any remainder.
        videoSize = (metrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.visual_row_vertical_margin) * 7) / 6;
        mCurrentPosition = 0;
    }

    public static CoverRowView createCoverRowView(final Context context) {
        return new CoverRowView(context);
    }

    /**
     * A null publisher becomes an empty string, so an item with a date but no publisher yields " -
     * " followed by the date. A timestamp of 0 means no date is appended.
     */
    private static String getSource(final Context context, final Content item) {
        String source = (item.getPublisher() != null) ? item.getPublisher() : "";
        long timestamp = item.getPublished();
        if (timestamp != 0) {
            source = new StringBuilder(source).
                    append(" - ").
                    append(NewsDateUtils.formatTimestamp(context, R.string.stream_published_timeformat, timestamp)).
                    toString();
        }
        return source;
    }

    private void toggleCollectionCoverImage(final View view) {
        // The tag is the string index that bind stored on the thumbnail.
        int position = Integer.valueOf(view.getTag().toString());

        // Ignores a tap on the thumbnail already highlighted, and tags whose index is outside the
        // current package list.
        if (view != itemView && position < contentCollection.size()) {
            ivBackground.setImageBitmap(null);
            Content item = contentCollection.get(position);
            ImageFetcher.getInstance().displayImage(item.getCardImageUrl(), ivBackground);
            ivBackground.setVisibility(View.VISIBLE);
            tvTitle.setText(item.getTitle());
            tvSource.setText(getSource(getContext(), item));

            toggleDescriptor(item);
            if (item.isVideo()) {
                tvDuration.setText(item.getDuration());
                tvDuration.setVisibility(View.VISIBLE);
            } else {
                tvDuration.setVisibility(View.GONE);
            }

            // The old thumbnail must be dimmed before itemView is reassigned; otherwise the newly
            // tapped view would be the one dimmed.
            itemView.setAlpha(0.5f);
            itemView = view;
            itemView.setAlpha(1.0f);

            mCurrentPosition = position;
        }
    }

    /**
     * Shows the video badge only for video items and hides it otherwise, so a badge from an
     * earlier item is never left on screen.
     */
    private void toggleDescriptor(final Content content) {
        if (content.isVideo()) {
            ivBackgroundDescriptor.setBackgroundResource(R.drawable.icn_video);
            ivBackgroundDescriptor.setVisibility(View.VISIBLE);
        } else {
            ivBackgroundDescriptor.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the row for a new cover. It maps package i to container child i and treats package
     * 0 as the initial selection. It hides the slots that have no package and stores the cover
     * last.
     */
    public void bind(final Content cover, final int position) {
        contentCollection.clear();
        contentCollection.addAll(cover.getPackages());
        mCurrentPosition = 0;
        tvHeader.setText(cover.getTitle());

        int size = contentCollection.size();
        for (int i = 0; (i < size && i < NUM_MAX_VIDEOS); ++i) {
            final Content item = contentCollection.get(i);
            final ImageView view = (ImageView) collectionContainer.getChildAt(i);
            // Width and height get the same value, so each thumbnail is square.
            view.getLayoutParams().width = view.getLayoutParams().height = videoSize;

            if (item != null) {
                ImageFetcher.getInstance().displayImage(item.getThumbnailUrl(), view);
                view.setTag(String.valueOf(i));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        toggleCollectionCoverImage(view);
                    }
                });
                view.setVisibility(View.VISIBLE);
            }

            // Package 0 fills the large area the same way a tap would.
            if (i == 0) {
                ImageFetcher.getInstance().displayImage(item.getCardImageUrl(), ivBackground);
                ivBackground.setVisibility(View.VISIBLE);
                toggleDescriptor(item);
                tvTitle.setText(item.getTitle());
                tvSource.setText(getSource(getContext(), item));
                tvSource.setVisibility(View.VISIBLE);
                if (item.isVideo()) {
                    tvDuration.setText(item.getDuration());
                    tvDuration.setVisibility(View.VISIBLE);
                } else {
                    tvDuration.setVisibility(View.GONE);
                }
                // This clears the highlight from the previous bind, which may sit on another
                // child. For example, if child 3 was selected before, it is dimmed here and child
                // 0 becomes itemView.
                if (itemView != null) {
                    itemView.setAlpha(0.5f);
                }
                itemView = view;
                itemView.setAlpha(1.0f);
            }
        }

        // Hides the slots with no package. For example, 4 packages hide children 4 and 5, and 0
        // packages hide all six.
        for (int i = Math.min(size, NUM_MAX_VIDEOS); i < NUM_MAX_VIDEOS; ++i) {
            collectionContainer.getChildAt(i).setVisibility(View.GONE);
        }

        // Child 6 is given the thumbnail size only when more than six packages exist; its content
        // is not set here.
        if (contentCollection.size() > NUM_MAX_VIDEOS) {
            final View view = collectionContainer.getChildAt(NUM_MAX_VIDEOS);
            view.getLayoutParams().width = view.getLayoutParams().height = videoSize;
        }

        content = cover;
    }

    public Content getContent() {
        return this.content;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Loads the default title color state list from XML. A parse or read error is logged and
     * leaves the color unchanged; the parser is closed either way.
     */
    public void setDefaultTextColor() {

        XmlResourceParser parser = getResources().getXml(R.drawable.streamactivity_topic_textcolor);

        try {
            tvTitle.setTextColor(ColorStateList.createFromXml(getResources(), parser));
        } catch (XmlPullParserException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } catch (IOException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } finally {
            parser.close();
        }
    }

    /**
     * Same as setDefaultTextColor but uses the "read" color state list.
     */
    public void setReadColors() {

        XmlResourceParser parser = getResources().getXml(R.drawable.streamactivity_topic_read_textcolor);

        try {
            tvTitle.setTextColor(ColorStateList.createFromXml(getResources(), parser));
        } catch (XmlPullParserException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } catch (IOException e) {
            Log.e("VisualRowView", "setReadColors", e);
        } finally {
            parser.close();
        }
    }
}
