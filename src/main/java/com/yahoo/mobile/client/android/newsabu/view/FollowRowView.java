/*
 * A list row for one followed channel, showing a title, a second line (summary or follower count),
 * an avatar, a bell toggle, a follow button and a choice-mode check mark. The layout type is fixed
 * at construction, and init hides widgets for it once. Callers set choice mode, recommended mode
 * and the at-least-one flag before calling bind, because bind reads all three while it sets
 * visibility and counts. A tap on the bell flips the shown state and reports it through Listener,
 * using the channel that the last type-0 bind stored.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import app.strings.StringHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ChannelFollow;
import com.yahoo.mobile.common.util.FollowCountConverter;
import com.yahoo.mobile.common.util.TypefaceUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * The 3 variants of this view are mostly distinguishable by their view type
 * - VIEW_TYPE_FOLLOW: default
 * - VIEW_TYPE_TOPIC: no thumbnail, no subscribe
 * - VIEW_TYPE_PROVIDER: no subscribe
 *
 * An instance with a view type is made through FollowRowView.createFollowRowView()
 */
public class FollowRowView extends FrameLayout implements OnClickListener {
    /**
     * View type values; they are read only once, in init, so a row cannot change type after
     * construction.
     */
    public static final int VIEW_TYPE_FOLLOW = 1;
    public static final int VIEW_TYPE_TOPIC = 2;
    public static final int VIEW_TYPE_PROVIDER = 3;

    // ui components
    private View vBackground;
    private View vDivider;
    private AvatarView ivThumbnail;
    private TextView tvTitle;
    private TextView tvSource;
    private ImageView ivChoiceModeIndicator;
    private ImageView ivSubscribe;
    private FollowButton mFollowButton;

    // ui state
    private boolean isUiShowSubscribed;

    /**
     * May be null; a bell tap then only changes the icon.
     */
    private Listener listener;

    /**
     * Assigned only when bind gets following type 0; while it is null, onClick returns at once.
     */
    private ChannelFollow channel;

    /**
     * This and the two flags below are read only during the next bind, so setting them does not
     * redraw the row by itself.
     */
    private boolean choiceMode = false;

    private boolean choiceModeChecked = false;

    /**
     * Turned on only by enableRecommendedFollowMode. It shows the follow button on topic and
     * provider rows outside choice mode, and it makes bind set that button up for following types
     * 1 and 2.
     */
    private boolean recommendedFollowMode = false;

    /**
     * The view type among VIEW_TYPE_FOLLOW, VIEW_TYPE_TOPIC and VIEW_TYPE_PROVIDER.
     */
    private int layoutType = VIEW_TYPE_FOLLOW;

    /**
     * When true, follower counts of 0 or less are shown as 1.
     */
    private boolean isAtLeastOneFollow = false;

    public interface Listener {
        /**
         * subscribe is the new state the user asked for, not the state before the tap.
         */
        void OnSubscribeButtonClicked(String id, String displayName, boolean subscribe);
    }

    public static FollowRowView createFollowRowView(Context context, Listener listener,
            int layoutType) {
        FollowRowView obj = new FollowRowView(context, layoutType);
        obj.setListener(listener);
        return obj;
    }

    /**
     * layoutType must be set before init, because init's switch reads it to hide widgets.
     */
    public FollowRowView(Context context, int viewType) {
        super(context);
        layoutType = viewType;
        init(context);
    }

    /**
     * Constructors used from XML keep the default VIEW_TYPE_FOLLOW, so init hides nothing.
     */
    public FollowRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FollowRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.follow_medium_row, this);

        vBackground = findViewById(R.id.vBackground);
        vDivider = findViewById(R.id.vDivider);
        ivThumbnail = (AvatarView) findViewById(R.id.avatar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSource = (TextView) findViewById(R.id.tvSource);
        ivSubscribe = (ImageView) findViewById(R.id.ivSubscribe);
        // Only the bell is wired to onClick; taps elsewhere in the row do not reach this class.
        ivSubscribe.setOnClickListener(this);
        ivChoiceModeIndicator = (ImageView) findViewById(R.id.ivIndicator);
        mFollowButton = (FollowButton) findViewById(R.id.followButton);

        tvTitle.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
        tvTitle.setLineSpacing(4f, 1.0f);

        // Adds horizontal padding only, and it replaces any vertical padding with 0.
        int padding = getResources().getDimensionPixelSize(R.dimen.medium_row_view_padding_horizontal);
        setPadding(padding, 0, padding, 0);
        // VIEW_TYPE_FOLLOW and any unknown value keep the full layout with the bell.
        switch (layoutType) {
            case VIEW_TYPE_PROVIDER:
                setLayoutNoSubscribe();
                break;
                
            case VIEW_TYPE_TOPIC:
                setLayoutNoSubscribe();
                ivThumbnail.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (channel == null) {
            return;
        }
        // Bell taps are ignored in choice mode, even though the bell may still be visible.
        if (v == ivSubscribe && !choiceMode) {
            // The new state comes from the icon's current state, not from the channel. The icon
            // changes before the listener runs, so the UI updates even without a listener.
            boolean subscribe = !isUiShowSubscribed;
            updateSubscribeState(subscribe);
            if(listener != null) {
                String id = channel.getUuid();
                String displayName = channel.getDisplayName();
                listener.OnSubscribeButtonClicked(id, displayName, subscribe);
            }
        }
    }

    private void setLayoutNoSubscribe() {
        // hide subscription icon
        ivSubscribe.setVisibility(View.GONE);

        // add margin to info block
        final RelativeLayout follow_info = (RelativeLayout) findViewById(R.id.rlInfo);

        int margin = getResources().getDimensionPixelSize(R.dimen.medium_row_view_inner_padding);
        RelativeLayout.LayoutParams info_rlp = (RelativeLayout.LayoutParams) follow_info
                .getLayoutParams();
        if (info_rlp != null) {
            // Puts the info block to the left of the follow button so that the text stops before
            // it.
            info_rlp.addRule(RelativeLayout.LEFT_OF, R.id.followButton);
            info_rlp.setMargins(margin, margin, margin, margin);
            follow_info.setLayoutParams(info_rlp);
        }
    }

    /**
     * Sets avatar, follow-button and check-mark visibility from choiceMode, layoutType and
     * recommendedFollowMode, then binds the avatar image.
     */
    private void setupThumbnail(Object item) {
        if (!choiceMode) {
            // In choice mode, avatar and follow button should be hidden

            switch(layoutType) {
                // default is grouped with VIEW_TYPE_FOLLOW, so an unknown type shows the avatar.
                // In this mode the follow button is left as it is for these types.
                default:
                case VIEW_TYPE_FOLLOW:
                    ivThumbnail.setVisibility(View.VISIBLE);
                    break;

                case VIEW_TYPE_TOPIC:
                    ivThumbnail.setVisibility(View.GONE);
                    if (recommendedFollowMode) {
                        mFollowButton.setVisibility(View.VISIBLE);
                    }
                    break;

                case VIEW_TYPE_PROVIDER:
                    ivThumbnail.setVisibility(View.VISIBLE);
                    if (recommendedFollowMode) {
                        mFollowButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            if(item instanceof ChannelFollow){
                ChannelFollow channelFollow = (ChannelFollow) item;
                ivThumbnail.bind(channelFollow.getAvatarUrl(), channelFollow.getUuid(), channelFollow.getDisplayName());
            }

            ivChoiceModeIndicator.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space, so the text does not shift when
            // choice mode toggles.
            ivThumbnail.setVisibility(View.INVISIBLE);
            // In recommended mode the follow button also keeps its space. Otherwise it is removed,
            // and a VIEW_TYPE_FOLLOW row leaves it untouched.
            if (layoutType == VIEW_TYPE_TOPIC || layoutType == VIEW_TYPE_PROVIDER) {
                if (recommendedFollowMode) {
                    mFollowButton.setVisibility(View.INVISIBLE);
                } else {
                    mFollowButton.setVisibility(View.GONE);
                }
            }

            if (choiceModeChecked) {
                ivChoiceModeIndicator.setImageResource(R.drawable.ic_choicemode_checked);
            } else {
                ivChoiceModeIndicator.setImageResource(R.drawable.ic_choicemode_unchecked);
            }
            ivChoiceModeIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void enableRecommendedFollowMode() {
        recommendedFollowMode = true;
    }

    public void setAtLeastOneFollow(boolean isAtLeastOneFollow) {
        this.isAtLeastOneFollow = isAtLeastOneFollow;
    }

    public void setChoiceMode(boolean enable, boolean checked) {
        choiceMode = enable;
        choiceModeChecked = checked;
    }

    /**
     * setupThumbnail runs first, and the type switch then overrides its follow-button visibility.
     * For example, a type-0 channel in recommended mode has its button made visible and then
     * hidden again.
     */
    public void bind(ChannelFollow channel, int position) {
        setupThumbnail(channel);

        // Following type 0 is a summary row with a bell, 2 is a hashtag row and 1 is a provider
        // row. Any other value leaves the title and second line from the previous bind.
        switch (channel.getFollowingType()) {
            case 0:
                String text = channel.getDisplayName();
                tvTitle.setText(text);

                String summary = channel.getSummary();

                if (!StringUtils.isEmpty(summary)) {
                    tvSource.setText(summary);
                    tvSource.setVisibility(View.VISIBLE);
                } else {
                    tvSource.setVisibility(View.GONE);
                }
                // The bell starts from the channel's stored state; later taps change only the
                // local UI flag.
                updateSubscribeState(channel.isSubscribed());
                mFollowButton.setVisibility(View.GONE);
                mFollowButton.clear();
                // Stored only here, which is why bell taps work only on rows bound with type 0.
                this.channel = channel;
                break;

            case 2:
                tvTitle.setText(StringHelper.builderOf("#").append(channel.getDisplayName()).toString());
                // With at least one follow, the count shown is never below one
                int tagFollowerCount = isAtLeastOneFollow ? Math.max(1, channel.getTotalCount()) : channel.getTotalCount();
                // The count chooses the plural form, and FollowCountConverter formats the number.
                // For example, a total of 0 with isAtLeastOneFollow set gives 1 and the singular
                // form.
                tvSource.setText(getContext().getResources()
                        .getQuantityString(R.plurals.collection_provider_tracking, tagFollowerCount,
                                FollowCountConverter.getStringOfCount(tagFollowerCount)));
                tvSource.setVisibility(View.VISIBLE);
                if (recommendedFollowMode) {
                    // Topic rows pass the display name with the "cap-term" key. Provider rows pass
                    // null for it.
                    mFollowButton.setup(channel.getUuid(), "cap-term", channel.getDisplayName());
                } else {
                    // Outside recommended mode the button is hidden and cleared, so a reused row
                    // keeps no earlier setup.
                    mFollowButton.setVisibility(View.GONE);
                    mFollowButton.clear();
                }
                break;

            case 1:
                tvTitle.setText(channel.getDisplayName());
                // With at least one follow, the count shown is never below one
                int providerFollowerCount = isAtLeastOneFollow ? Math.max(1, channel.getTotalCount()) : channel.getTotalCount();
                tvSource.setText(getContext().getResources().getQuantityString(
                        R.plurals.collection_provider_tracking, providerFollowerCount,
                        FollowCountConverter.getStringOfCount(providerFollowerCount)));
                tvSource.setVisibility(View.VISIBLE);
                if (recommendedFollowMode) {
                    mFollowButton.setup(channel.getUuid(), "content-provider", null);
                } else {
                    mFollowButton.setVisibility(View.GONE);
                    mFollowButton.clear();
                }
                break;

            default:
                break;
        }

        // Position picks the row's background: 0 is first (no divider), 1 is middle, 2 is end and
        // 3 is single (no divider). Other values leave the divider and background as they were.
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
            case 3:
                vDivider.setVisibility(View.GONE);
                vBackground.setBackgroundResource(R.drawable.bg_medium_row_single);
            default:
                break;
        }

        // Applied on every bind, so the title always wraps to at most two lines.
        tvTitle.setMaxLines(2);
    }

    public void setListener(Listener onSubscribeButtonClickListener) {
        listener = onSubscribeButtonClickListener;
    }

    /**
     * Sets the flag that onClick toggles and swaps the bell icon. bind and onClick both call it,
     * and callers can use it to set the shown state directly.
     */
    public void updateSubscribeState(boolean isSubscribed) {
        isUiShowSubscribed = isSubscribed;
        int resId = isSubscribed ? R.drawable.icon_fuji_bell_selector_highlight : R.drawable.icon_fuji_bell_selector;
        ivSubscribe.setImageResource(resId);
    }
}
