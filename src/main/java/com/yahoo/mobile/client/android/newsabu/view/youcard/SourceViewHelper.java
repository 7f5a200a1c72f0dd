/*
 * Shows the credits for a card's image, video, photos or data references behind a small source
 * icon that toggles a bubble listing them. The constructor finds the icon, bubble, two labels and
 * two item containers in the parent and anchors the icon below a caller-given view. Each bind call
 * first runs reset, then inflates one TextView per non-empty name into a container, tags it with
 * its URL when one exists, and shows the icon only if something was added. A card calls
 * onHeightMeasured after measuring to pin the icon, and routes its clicks through handleOnClick,
 * which toggles the bubble or reports the tapped link.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.BgImage;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Reference;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Video;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to handle source related view and interactions
 */
public class SourceViewHelper {

    /**
     * One-way switch read by getSourceItemValueLayoutId when each item is inflated, so it must be
     * set before bind to affect the items shown.
     */
    private boolean isUseWhiteStyle = false;
    private View sourceIcon;
    private View sourceBubble;
    private TextView source1Label;
    private TextView source2Label;
    private LinearLayout source1Container;
    private LinearLayout source2Container;
    /**
     * Kept so onHeightMeasured can restore the BELOW rule after it has been swapped for
     * ALIGN_PARENT_BOTTOM.
     */
    @IdRes private int anchorViewId;
    private int bubbleBottomMarginToPage;
    /**
     * Display height in pixels, read once here; onHeightMeasured compares the card's height to it.
     */
    private int screenHeight;
    /**
     * The same listener is set on the icon here and on every linked item in the bind methods, so a
     * single onClick reaches handleOnClick for both kinds of view.
     */
    private View.OnClickListener listener;

    public SourceViewHelper(ViewGroup parent, @IdRes int anchorViewId, View.OnClickListener listener) {
        sourceIcon = parent.findViewById(R.id.sourceIcon);
        sourceBubble = parent.findViewById(R.id.sourceBubble);
        source1Label = (TextView)parent.findViewById(R.id.source1Label);
        source2Label = (TextView)parent.findViewById(R.id.source2Label);
        source1Container = (LinearLayout)parent.findViewById(R.id.source1Container);
        source2Container = (LinearLayout)parent.findViewById(R.id.source2Container);
        bubbleBottomMarginToPage = parent.getResources().getDimensionPixelSize(R.dimen.youcard_source_bubble_margin_bottom_to_page);
        this.anchorViewId = anchorViewId;
        // The icon's parent must be a RelativeLayout, or this cast fails; the initial BELOW rule
        // places the icon under the anchor until a measured height is reported.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sourceIcon.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, anchorViewId);

        sourceIcon.setOnClickListener(listener);
        screenHeight = DisplayUtils.getDisplayHeightPixels(parent.getContext());
        this.listener = listener;
    }

    public void setUseWhiteStyle() {
        isUseWhiteStyle = true;
    }

    /**
     * Fills slot 1 with the image credit; a null image or empty source name leaves the views as
     * reset left them, with the icon GONE.
     */
    public void bind(BgImage bgImage) {
        reset();
        if (bgImage == null) {
            return;
        }

        String source = bgImage.getSource();
        if (StringUtils.isNotEmpty(source)) {
            source1Label.setText(R.string.image_source);

            // Inflated with attachToRoot false so the container's layout params apply, then added
            // by hand; an item with no URL gets no listener or tag and so is not clickable.
            TextView content = (TextView) LayoutInflater.from(sourceIcon.getContext()).inflate(
                    getSourceItemValueLayoutId(),
                    source1Container,
                    false);
            content.setText(source);
            source1Container.addView(content);

            String sourceUrl = bgImage.getSourceUrl();
            if (StringUtils.isNotEmpty(sourceUrl)) {
                content.setOnClickListener(listener);
                content.setTag(R.id.link_url, sourceUrl);
            }

            sourceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists each reference with non-empty text in slot 1; entries with empty text are skipped, and
     * the label and icon are set only after the loop finds at least one, so a list of all-empty
     * texts shows nothing.
     */
    public void bind(List<Reference> references) {
        reset();
        if (references == null || references.isEmpty()) {
            return;
        }

        int size = references.size();
        boolean hasReferences = false;
        for (int i = 0; i < size; i++) {
            Reference reference = references.get(i);
            String text = reference.getText();
            if (StringUtils.isNotEmpty(text)) {
                TextView content = (TextView) LayoutInflater.from(sourceIcon.getContext()).
                        inflate(getSourceItemValueLayoutId(), source1Container, false);
                content.setText(text);
                source1Container.addView(content);

                hasReferences = true;

                String url = reference.getUrl();
                if (StringUtils.isNotEmpty(url)) {
                    content.setOnClickListener(listener);
                    content.setTag(R.id.link_url, url);
                }
            }
        }

        if (hasReferences) {
            source1Label.setText(R.string.data_source);
            sourceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Combines both kinds of credit: the image credit goes into slot 1 and the references into
     * slot 2, each with its own label. The icon becomes visible if either part adds an item, and
     * either argument may be null.
     */
    public void bind(BgImage source, List<Reference> references) {
        reset();
        LayoutInflater inflater = LayoutInflater.from(sourceIcon.getContext());
        // image source
        if (source != null) {
            String name = source.getSource();
            if (StringUtils.isNotEmpty(name)) {
                source1Label.setText(R.string.image_source);

                TextView content = (TextView) inflater.inflate(
                        getSourceItemValueLayoutId(),
                        source1Container,
                        false);
                content.setText(name);
                source1Container.addView(content);

                String sourceUrl = source.getSourceUrl();
                if (StringUtils.isNotEmpty(sourceUrl)) {
                    content.setOnClickListener(listener);
                    content.setTag(R.id.link_url, sourceUrl);
                }

                sourceIcon.setVisibility(View.VISIBLE);
            }
        }

        // references
        boolean hasReferences = false;
        if (references != null && !references.isEmpty()) {
            int size = references.size();
            for (int i = 0; i < size; i++) {
                Reference reference = references.get(i);
                String text = reference.getText();
                if (StringUtils.isNotEmpty(text)) {
                    // References are added to source2Container, not slot 1, so they do not mix
                    // with the image credit.
                    TextView content = (TextView) inflater.inflate(getSourceItemValueLayoutId(), source2Container, false);
                    content.setText(text);
                    source2Container.addView(content);
                    hasReferences = true;

                    String url = reference.getUrl();
                    if (StringUtils.isNotEmpty(url)) {
                        content.setOnClickListener(listener);
                        content.setTag(R.id.link_url, url);
                    }
                }
            }

            if (hasReferences) {
                source2Label.setText(R.string.data_source);
                sourceIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as the image bind, using the video's provider name and URL under the video label.
     */
    public void bind(Video video) {
        reset();
        if (video == null) {
            return;
        }

        String source = video.getProviderName();
        if (StringUtils.isNotEmpty(source)) {
            source1Label.setText(R.string.video_source);

            TextView content = (TextView) LayoutInflater.from(sourceIcon.getContext()).inflate(
                    getSourceItemValueLayoutId(),
                    source1Container,
                    false);
            content.setText(source);
            source1Container.addView(content);

            String sourceUrl = video.getProviderUrl();
            if (StringUtils.isNotEmpty(sourceUrl)) {
                content.setOnClickListener(listener);
                content.setTag(R.id.link_url, sourceUrl);
            }

            sourceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow for a single photo, reading its public provider fields under the image label.
     */
    public void bind(Photo.Item source) {
        reset();
        if (source == null) {
            return;
        }

        String name = source.providerName;
        if (StringUtils.isNotEmpty(name)) {
            source1Label.setText(R.string.image_source);

            TextView content = (TextView) LayoutInflater.from(sourceIcon.getContext()).inflate(
                    getSourceItemValueLayoutId(),
                    source1Container,
                    false);
            content.setText(name);
            source1Container.addView(content);

            String sourceUrl = source.providerUrl;
            if (StringUtils.isNotEmpty(sourceUrl)) {
                content.setOnClickListener(listener);
                content.setTag(R.id.link_url, sourceUrl);
            }

            sourceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One entry per photo whose provider name is non-empty, in list order; repeated names are not
     * merged, so three photos from one provider give three rows.
     */
    public void bindPhotos(List<Photo.Item> items) {
        reset();
        if (items == null || items.isEmpty()) {
            return;
        }

        int size = items.size();
        boolean hasSource = false;
        for (int i = 0; i < size; i++) {
            Photo.Item item = items.get(i);
            String source = item.providerName;
            if (StringUtils.isNotEmpty(source)) {
                TextView content = (TextView) LayoutInflater.from(sourceIcon.getContext()).
                        inflate(getSourceItemValueLayoutId(), source1Container, false);
                content.setText(source);
                source1Container.addView(content);

                hasSource = true;

                String sourceUrl = item.providerUrl;
                if (StringUtils.isNotEmpty(sourceUrl)) {
                    content.setOnClickListener(listener);
                    content.setTag(R.id.link_url, sourceUrl);
                }
            }
        }

        if (hasSource) {
            source1Label.setText(R.string.image_source);
            sourceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chosen per inflation, so items already shown keep their style until the next bind.
     */
    @LayoutRes
    public int getSourceItemValueLayoutId() {
        if (isUseWhiteStyle) {
            return R.layout.view_youcard_source_item_value_white;
        } else {
            return R.layout.view_youcard_source_item_value;
        }
    }

    /**
     * Pins the icon to the parent bottom when the card fits on screen and otherwise puts it back
     * under the anchor, removing the opposite rule first so both rules never apply. For a 1920 px
     * screen, a 1800 px card uses ALIGN_PARENT_BOTTOM and a 2400 px card uses BELOW. The bubble is
     * lifted by the margin dimension on every call.
     */
    public void onHeightMeasured(int totalHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)sourceIcon.getLayoutParams();
        if (totalHeight <= screenHeight) {
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.BELOW, anchorViewId);
        }
        sourceBubble.setTranslationY(-bubbleBottomMarginToPage);
    }


    /**
     * The icon check runs first, so a tap on the icon never counts as a link tap. The listener
     * parameter, not the field, receives link taps; with a null listener only the bubble toggle
     * can return true.
     */
    public boolean handleOnClick(View view, YouCardView.Listener listener) {
        if (clickToToggleBubble(view)) {
            return true;
        } else if (listener != null){
            String[] source = getClickedSource(view);
            if (source != null) {
                listener.onSourceLinkClicked(view.getContext(), source[0], source[1]);
                return true;
            }
        }
        return false;
    }

    private boolean clickToToggleBubble(View view) {
        if (view == sourceIcon) {
            // Any state other than VISIBLE, including the GONE set by reset, shows the bubble;
            // hiding uses INVISIBLE, so after the first toggle the bubble keeps its space.
            if (sourceBubble.getVisibility() != View.VISIBLE) {
                sourceBubble.setVisibility(View.VISIBLE);
            } else {
                sourceBubble.setVisibility(View.INVISIBLE);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns the item's text and URL as a two-element array only for a TextView whose link_url
     * tag is non-empty; items bound without a URL carry no tag and give null here.
     */
    private String[] getClickedSource(View view) {
        String url = null;
        if (view instanceof TextView) {
            url = (String)view.getTag(R.id.link_url);
            if (StringUtils.isNotEmpty(url)) {
                return new String[]{((TextView)view).getText().toString(), url};
            }
        }
        return null;
    }

    /**
     * Every bind sets a label exactly when it adds at least one item, so a non-empty label marks a
     * container that has children to remove. Both the icon and bubble end up GONE.
     */
    public void reset() {
        if(source1Label.getText().length() > 0) {
            source1Label.setText(null);
            source1Container.removeAllViews();
        }
        if(source2Label.getText().length() > 0) {
            source2Label.setText(null);
            source2Container.removeAllViews();
        }
        sourceIcon.setVisibility(View.GONE);
        sourceBubble.setVisibility(View.GONE);
    }

}
