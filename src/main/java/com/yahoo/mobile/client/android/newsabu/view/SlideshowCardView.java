/*
 * Renders one content item as a card: a horizontally scrolling strip of thumbnails plus title,
 * category label, publisher, comment count and a share button. The constructor inflates the layout
 * and caches the child views. bind then stores the item and runs each bind step, and every step
 * reads that stored item. Tapping a thumbnail rebuilds slideshow elements from the same item's
 * attached images and opens the full-screen slideshow at the tapped index, so bind must run before
 * any tap.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.android.slideshow.model.SlideShowElement;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.PhotoSlideshowActivity;
import com.yahoo.mobile.client.android.newsabu.adapter.SlideshowAdapter;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.Image;
import com.yahoo.mobile.common.views.HorizontalListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow card view, includes a list of images, comment count, publisher, title, catalog and social actions such as share.
 *
 */
public class SlideshowCardView extends RelativeLayout {

    private ImageView ivShare;
    private TextView tvComment;
    private TextView tvTitle;
    private TextView tvCatalog;
    private TextView tvPublisher;

    private HorizontalListView vSlideshow;

    private Context context;

    /**
     * Item last passed to bind. The bind steps and the lightbox launch all read it, so it is null
     * until the first bind.
     */
    private Content content;
    private String category;

    private static final DecimalFormat sVoteFormat = new DecimalFormat(",###");

    public SlideshowCardView(Context context, String category) {
        super(context);
        // Inflation must come first, because the child lookups below search the views it adds to
        // this layout.
        View.inflate(context, R.layout.content_card_slideshow, this);

        this.category = category;
        this.context = context;
        this.vSlideshow = (HorizontalListView) findViewById(R.id.hlvSlideshow);
        this.ivShare = (ImageView) findViewById(R.id.ivShare);
        this.tvComment = (TextView) findViewById(R.id.tvComment);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvCatalog = (TextView) findViewById(R.id.tvCatalog);
        this.tvPublisher = (TextView) findViewById(R.id.tvPublisher);
    }

    /**
     * Converts each attached Image, in order, into a slideshow element appended to the given list,
     * then returns the list as an array. The element order matches the thumbnail order, so a
     * tapped position selects the same image.
     */
    private SlideShowElement[] addSlideShowElement(List<SlideShowElement> slideshowElements) {
        List<Image> images = (List<Image>) content.getAppendContent();
        for (int i = 0; i < images.size(); i++) {
            slideshowElements.add(images.get(i).toElement());
        }
        return slideshowElements.toArray(new SlideShowElement[1]);
    }

    private void bindCatalog() {
        if (content.isYahooAd()) {
            this.tvCatalog.setText("Sponsored");
        } else {
            this.tvCatalog.setText(category);
        }
    }

    /**
     * Shortens the count using strict thresholds: 1,234,567 becomes "1.2M" and 1,500 becomes
     * "1.5K". Exactly 1000 stays "1000", and exactly 1,000,000 falls to the K branch as "1000.0K".
     * The bound item, position and category are also attached to the view as tags.
     */
    private void bindComment(int position) {
        long commentCount = content.getCommentCount();

        String commentStat;
        if (commentCount > 1000000) {
            commentStat = String.format("%3.1fM", commentCount / 1000000.0f);
        } else if (commentCount > 1000) {
            commentStat = String.format("%3.1fK", commentCount / 1000.0f);
        } else {
            commentStat = Long.toString(commentCount);
        }

        tvComment.setText(commentStat);
        tvComment.setTag(R.id.content, content);
        tvComment.setTag(R.id.position, position);
        tvComment.setTag(R.id.category, category);
    }

    private void bindPublisher() {
        final String publisher = content.getPublisher();

        // INVISIBLE rather than GONE keeps the space the publisher occupies in the layout.
        if (publisher == null || publisher.isEmpty()) {
            tvPublisher.setVisibility(INVISIBLE);
        } else {
            tvPublisher.setText(publisher);
            tvPublisher.setVisibility(VISIBLE);
        }

    }

    private void bindShare(int position) {
        ivShare.setTag(R.id.content, content);
        ivShare.setTag(R.id.position, position);
        ivShare.setTag(R.id.category, category);
        // Sharing is enabled only when the item has a non-empty link. The tags let the tap handler
        // find the item.
        ivShare.setEnabled(content.getLink() != null && !content.getLink().isEmpty());
    }

    /**
     * A fresh adapter is attached on every call, before the null check, so null images still
     * replace an earlier card's thumbnails with an empty strip. The click listener is set only
     * when images exist.
     */
    private void bindSlideshow(final List<Image> images) {
        final SlideshowAdapter adapter = new SlideshowAdapter(context, R.id.hlvSlideshow);
        vSlideshow.setAdapter(adapter);

        ArrayList<String> imageUrls = new ArrayList<String>();
        if (images == null) {
            return;
        }

        for (int i = 0; i < images.size(); i++) {
            imageUrls.add(images.get(i).getThumb().getUrl());
        }

        adapter.populateImages(imageUrls);

        vSlideshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchSlideshowLightbox(position);
            }
        });
    }

    private void bindTitle() {
        String title = content.getTitle();
        tvTitle.setText(title);
    }

    public static SlideshowCardView createSlideShowCardView(Context context, String category) {
        return new SlideshowCardView(context, category);
    }

    public void bind(Content content, int position) {
        this.content = content;

        // Every bind rebuilds the slideshow; null append content leaves it empty. The elements are
        // assumed to be Image instances; the cast is unchecked.
        if (content.getAppendContent() != null)
            bindSlideshow((List<Image>) content.getAppendContent());
        else
            bindSlideshow(null);
        bindShare(position);
        bindComment(position);
        bindTitle();
        bindCatalog();
        bindPublisher();

        vSlideshow.setVisibility(View.VISIBLE);
    }

    /**
     * The element array is rebuilt from the current item on each call, and position is the
     * thumbnail index reported by the strip's click.
     */
    public void launchSlideshowLightbox(int position) {
        SlideShowElement[] es = addSlideShowElement(new ArrayList<SlideShowElement>());
        if (es.length > 0) {
            PhotoSlideshowActivity.launchActivity(context, es, position);
        }
    }
}
