/*
 * Renders one channel card: a header row with the avatar, the channel title and a follow label,
 * followed by the channel's videos as covers laid out two to a row. The constructor must run
 * init() before inflate(), because inflate() reads the paddings that init() computes and creates
 * the lists that clearCovers() walks. bind() fills the header and rebuilds the cover rows only
 * when the number of videos changes, then reuses the existing cover views. setListeners() attaches
 * the click handlers to the header and to every cover, and onMeasure() sizes each cover to half
 * the row width at 16:9.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ChannelView extends LinearLayout {
    /**
     * Its tag holds the avatar URL that was last bound, so bind() can skip rebinding when the URL
     * has not changed.
     */
    private AvatarView avatarView; 
    private TextView tvTitle;
    private TextView tvProvider;
    private TextView tvFollow;
    /**
     * Carries the channel's uuid, parent uuid, title and position as tags for the content click
     * listener.
     */
    private View titleWrapper;
    
 // image container
    private List<View> videoCoverRows; 
    /**
     * These three lists run in parallel: index i in each one belongs to video i of the last bound
     * channel.
     */
    private List<View> videoCovers; 
    private List<TextView> videoTitles; 
    private List<ImageView> coverImages; 
    
    /**
     * Computed in init() from 6 dp; it is the outer side padding and the header's inner spacing.
     */
    private int paddingHorizontal;
    /**
     * Computed in init() from 8 dp; it is the gap below each cover row.
     */
    private int paddingVertical;
    
    private OnClickListener startContentListener;
    private OnClickListener startVideoContentListener;
    private OnClickListener channelFollowRequestListener;
    
    public ChannelView(Context context) {
        super(context);
        init();
        inflate();
    }
    
    /**
     * Removes only the cover rows, so the header added in inflate() stays in place, then empties
     * all four lists so their sizes read zero again.
     */
    private void clearCovers() {
        for(View view : videoCoverRows) {
            this.removeView(view);
        }
        videoCoverRows.clear();
        videoTitles.clear();
        coverImages.clear();
        videoCovers.clear();
    }
    
    /**
     * Builds the header from view_channel_provider and appends it as the first child of this
     * vertical layout, so the cover rows always come after it.
     */
    private void inflate() {
        View viewContent = View.inflate(getContext(), R.layout.view_channel_provider, null);
        this.avatarView = (AvatarView)viewContent.findViewById(R.id.avatar);
        View titleContainer = viewContent.findViewById(R.id.title_container);
        titleContainer.setPadding(paddingHorizontal, 0, 0, 0);
        titleWrapper = titleContainer.findViewById(R.id.title_wrapper);
        tvTitle = (TextView)titleContainer.findViewById(R.id.tvMainTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setLines(1);
        tvTitle.setTypeface(Typeface.DEFAULT);
        tvTitle.setVisibility(View.VISIBLE);
        
        tvFollow = (TextView)titleContainer.findViewById(R.id.tvFollow);
        tvFollow.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvFollow.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        tvFollow.setLayoutParams(layoutParams);
        
        tvProvider = (TextView)titleContainer.findViewById(R.id.tvTitle);
        tvProvider.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvProvider.setTextColor(getResources().getColor(R.color.cool_grey));
        tvProvider.setLines(1);
        // The header takes the horizontal padding value as its top and bottom padding as well.
        viewContent.setPadding(0, paddingHorizontal, 0, paddingHorizontal);
        this.addView(viewContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoTitles = new ArrayList<TextView>();
        coverImages = new ArrayList<ImageView>();
        videoCovers = new ArrayList<View>();
        videoCoverRows = new ArrayList<View>();
    }
    
    /**
     * Replaces all covers with size new ones, two to a row. Even indexes start a new row; odd
     * indexes first add a weight-1 blank view, which pushes the second cover to the far edge. With
     * size 3: i=0 creates row A with cover 0, i=1 adds the spacer and cover 1 to A, and i=2
     * creates row B with cover 2 alone.
     */
    private void inflateVideoCovers(int size) {
        clearCovers();

        if(size > 0) {
            LinearLayout parent = new LinearLayout(getContext());
            for (int i = 0; i < size; i++) {
                if (i % 2 == 0) {
                    parent = new LinearLayout(getContext());
                    parent.setPadding(0, 0, 0, paddingVertical);
                    this.addView(parent, LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    videoCoverRows.add(parent);
                } else {
                    View blank = new View(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            0, LayoutParams.MATCH_PARENT, 1);
                    parent.addView(blank, layoutParams);
                }

                RelativeLayout videoLayout = (RelativeLayout) View.inflate(
                        getContext(), R.layout.view_tv_cover, null);

                ImageView coverImage = (ImageView) videoLayout
                        .findViewById(R.id.ivCover);

                View videoTitleLayout = videoLayout
                        .findViewById(R.id.title_container);
                TextView videoTitle = (TextView) videoTitleLayout
                        .findViewById(R.id.tvTitle);
                videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                videoTitle.setTextColor(getContext().getResources().getColor(
                        R.color.white));
                videoTitle.setMaxLines(2);
                videoTitle.setMinLines(0);
                videoTitle.setLineSpacing(0, 1.1f);

                // This is a local lookup inside the cover layout, separate from the header's
                // tvFollow field; on covers it is hidden and the play icon is shown in its place.
                TextView tvFollow = (TextView) videoTitleLayout
                        .findViewById(R.id.tvFollow);
                tvFollow.setVisibility(View.GONE);
                ImageView ivPlay = (ImageView) videoTitleLayout
                        .findViewById(R.id.ivPlay);
                ivPlay.setVisibility(View.VISIBLE);
                
                int padding = DisplayUtils.toPixels(getContext(), 5);
                videoTitleLayout.setPadding(padding, 0, padding, 0);
                
                
                parent.addView(videoLayout);

                // Reads the listener field at creation time, so covers built after setListeners()
                // still get the video listener.
                videoLayout.setOnClickListener(startVideoContentListener);
                videoCovers.add(videoLayout);
                videoTitles.add(videoTitle);
                coverImages.add(coverImage);
            }
        }
    }
    
    private void init() {
        paddingHorizontal = DisplayUtils.toPixels(getContext(), 6);
        paddingVertical = DisplayUtils.toPixels(getContext(), 8);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
    }
    
    /**
     * Fills the card for a channel. It first updates the avatar, the header text and the tags,
     * then the covers. Expects a channel whose avatar thumb is non-null.
     */
    public void bind(String parentUuid, int position, Channel channel) {
        String tag = (String)this.avatarView.getTag();
        // Skips the avatar fetch when the view was last bound to the same thumbnail URL.
        if(tag == null || !tag.equals(channel.getAvatar().getThumb().getUrl())) {
            this.avatarView.bind(channel.getAvatar().getThumb().getUrl(), "", channel.getProvider());
            this.avatarView.setTag(channel.getAvatar().getThumb().getUrl());
        }
        
        this.tvTitle.setText(channel.getTitle());
        this.tvProvider.setText(channel.getProvider());
        titleWrapper.setTag(channel.getUuid());
        titleWrapper.setTag(R.id.parent, parentUuid);
        titleWrapper.setTag(R.id.uuid, channel.getUuid());
        titleWrapper.setTag(R.id.title, channel.getTitle());
        titleWrapper.setTag(R.id.position, position);
        // The provider text is set but then hidden, so only the title shows in the header.
        this.tvProvider.setVisibility(View.GONE);
        String followText = null;
        if(channel.isFollow()) {
            followText = getResources().getString(R.string.tracking);
        }else {
            followText = getResources().getString(R.string.track);
        }
        tvFollow.setText(followText);
        tvFollow.setTag(R.id.uuid, channel.getUuid());
        tvFollow.setTag(R.id.title, channel.getTitle());
        // Selected state mirrors the follow flag, so the label's styling can tell "tracking" from
        // "track".
        tvFollow.setSelected(channel.isFollow());
        List<Content> videos = channel.getVideos();
        
        if(videos == null || videos.size() == 0) {
            clearCovers();
        }else {
            // Rebuilds only when the count differs, so rebinding to a channel with the same number
            // of videos reuses the existing views and only updates their content.
            if(coverImages.size() != videos.size()) {
                inflateVideoCovers(videos.size());
            }
            
            for(int i = 0; i < videos.size(); i++) {
                Content content = videos.get(i);
                ImageResolution resolution;
                // Takes the first thumbnail when there is one, and otherwise the main image.
                if(content.getThumbnails().size() > 0) {
                    resolution = content.getThumbnails().get(0);
                }else {
                    resolution = content.getMainImage();
                }
                String cacheUrl = (String)this.coverImages.get(i).getTag(R.id.link_url);
                // Skips the fetch when the image view's link_url tag already matches the target
                // URL.
                if(cacheUrl == null || !cacheUrl.equals(resolution.getUrl())) {
                    ImageFetcher.getInstance().displayImage(resolution.getUrl(), this.coverImages.get(i));
                }
                View view = this.videoCovers.get(i);
                // The tags carry the content, the channel uuid, the video uuid and the index, for
                // the video click listener.
                view.setTag(content);     
                view.setTag(R.id.parent, channel.getUuid());
                view.setTag(R.id.uuid, content.getUuid());
                view.setTag(R.id.position, i);
                this.videoTitles.get(i).setText(content.getTitle());
            }
        }

        
    }

    /**
     * Sets each cover's size before super.onMeasure() so the children are measured with it. For
     * example, with a width of 720 px and 6 dp equal to 12 px: available = 720 - 12 - 12 - 12 =
     * 684, cover width = 342, height = (int)(342 * 9/16 + 0.5) = 192. The extra 6 dp subtracted is
     * room for the spacer between the two covers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.coverImages.size() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int availableWidth = width - getPaddingLeft() - getPaddingRight() - DisplayUtils.toPixels(getContext(), 6);
            int coverImageWidth = availableWidth/2;
            int coverImageHeight = (int)(coverImageWidth * 9f /16f + 0.5f);
            for(View view : videoCovers) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = coverImageWidth;
                layoutParams.height = coverImageHeight;
            }
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the listeners and applies them to the views that already exist. Covers built later
     * pick up startVideoContentListener from its field inside inflateVideoCovers().
     */
    public void setListeners(OnClickListener startContentListener,
            OnClickListener startVideoContentListener, OnClickListener channelFollowRequestListener) {
        this.startContentListener  = startContentListener;
        this.startVideoContentListener  = startVideoContentListener;
        this.channelFollowRequestListener = channelFollowRequestListener;
        this.titleWrapper.setOnClickListener(startContentListener);
        this.tvFollow.setOnClickListener(channelFollowRequestListener);
        for(View view : videoCovers) {
            view.setOnClickListener(startVideoContentListener);
        }
    }
    
}
