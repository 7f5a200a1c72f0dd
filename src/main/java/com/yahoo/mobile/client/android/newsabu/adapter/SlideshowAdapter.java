/*
 * Lays out slideshow thumbnails from a list of image URLs, converting fixed dp paddings to pixels
 * once with the screen density. populateImages appends the URLs and records the batch size, which
 * getView uses to spot the last slide; getView then pads the slide by position, shows a grey
 * placeholder and starts the image fetch for that URL.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.List;

public class SlideshowAdapter extends ArrayAdapter<String> {

    private static final int SLIDES_LEFT_PADDING = 17;
    private static final int SLIDES_RIGHT_PADDING = -11;
    private static final int LAST_SLIDE_RIGHT_PADDING = 18;

    private int imageCount = 0;
    private int totalImagesViewed = 0;

    private ImageView ivSlideshowSlide;
    private LayoutInflater inflater;

    private float scaleDpToPx;
    private int origLeftPaddingPx;
    private int origRightPaddingPx;

    public SlideshowAdapter(Context context, int resource) {
        super(context, resource);

        inflater = LayoutInflater.from(context);

        Resources res = getContext().getResources();
        scaleDpToPx = res.getDisplayMetrics().density;

        // Adding 0.5 then casting rounds, but the cast truncates toward zero; e.g. at density 2.0
        // the left padding 34.5 becomes 34 px and the right padding -21.5 becomes -21 px.
        origLeftPaddingPx = (int) ((SLIDES_LEFT_PADDING * scaleDpToPx) + 0.5f);
        origRightPaddingPx = (int) ((SLIDES_RIGHT_PADDING * scaleDpToPx) + 0.5f);
    }

    public void populateImages(List<String> urls) {
        imageCount = urls.size();

        for (int i = 0; i < urls.size(); i++) {
            add(urls.get(i));
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String url = getItem(position);
        // Counts getView calls, not distinct images, so a slide rebuilt on scroll is counted
        // again.
        totalImagesViewed++;

        View slideAndCaptionView;

        if (convertView == null) {
            slideAndCaptionView = inflater.inflate(R.layout.slideshow_slide, parent, false);
        } else {
            slideAndCaptionView = convertView;
        }

        // The first slide gets no left padding; every slide keeps the negative right padding.
        if (position == 0) {
            slideAndCaptionView.setPadding(0, 0, origRightPaddingPx, 0);
        } else {
            slideAndCaptionView.setPadding(origLeftPaddingPx, 0, origRightPaddingPx, 0);
        }

        ivSlideshowSlide = (ImageView) slideAndCaptionView.findViewById(R.id.ivSlideshowSlide);
        // The grey placeholder is set before fetching so a recycled view does not show its old
        // image, and the view is tagged with the URL it now shows.
        ivSlideshowSlide.setImageDrawable(getContext().getResources().getDrawable(R.color.hint_of_grey));
        ivSlideshowSlide.setTag(url);

        ImageFetcher.getInstance().displayImage(url, ivSlideshowSlide);
        ivSlideshowSlide.setVisibility(View.VISIBLE);

        // Only the last slide of the latest batch widens the image parent's right padding to 18
        // dp, e.g. 36 px at density 2.0, keeping its current left padding.
        if (position == imageCount - 1) {
            int currPadLeftPx = ((View) ivSlideshowSlide.getParent()).getPaddingLeft();
            int newPadRightPx = (int) ((LAST_SLIDE_RIGHT_PADDING * scaleDpToPx) + 0.5f);
            ((View) ivSlideshowSlide.getParent()).setPadding(currPadLeftPx, 0, newPadRightPx, 0);
        }

        return slideAndCaptionView;
    }

}
