/*
 * Builds a row with a 16:9 cover image beside a title column, inflated once in the constructor and
 * then filled by one of two bind methods. bind(Content) shows a plain video. bind(Program,
 * FragmentActivity) shows the program's first video and, for a "live-upcoming" video, a reminder
 * toggle whose state is kept in step through a listener registered with the ReminderHelper
 * singleton. onMeasure sizes the cover from the given width and stretches the title column to at
 * least the cover height. Each program bind unregisters the previous listener and detaching
 * unregisters the current one, so a reused row follows at most one video's reminder.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ImageResolution;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.ImageFetcher;

public class ProgramMediumRowView extends FrameLayout {
    private static final String TAG = ProgramMediumRowView.class.getSimpleName();

    /**
     * Pixel values of 6dp and 8dp computed in init; paddingVertical is also reused as the
     * horizontal padding of the preview label.
     */
    private int paddingHorizontal;
    private int paddingVertical;

    private View viewContent;
    private View viewCover;
    private ImageView ivCover;
    private ImageView ivPlay;
    private TextView tvPreviewTitle;
    private LinearLayout llTitleContainer;
    private TextView tvMainTile;
    private TextView tvTitle;
    private ViewGroup reminderContainer;
    private TextView tvReminderTitle;
    private ImageView ivReminder;

    /**
     * Optional callback, may be null, told the program UUID and the new subscribed state after
     * each reminder toggle.
     */
    private IReminderStateListener reminderStateListener;
    /**
     * Listener currently registered with ReminderHelper for the bound upcoming video; null when
     * the bound video is not live-upcoming or after detach, and it must be unregistered before
     * being replaced.
     */
    @Nullable
    private ReminderHelper.IReminderChangeListener reminderChangeListener;

    public ProgramMediumRowView(Context context) {
        super(context);
        // init must run before inflate because inflate reads paddingHorizontal and
        // paddingVertical.
        init();
        inflate();
    }

    private void init() {
        paddingHorizontal = DisplayUtils.toPixels(getContext(), 6);
        paddingVertical = DisplayUtils.toPixels(getContext(), 8);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    }

    private void inflate() {
        // Inflated with a null root, so the row attaches it itself at the end of this method with
        // match-parent width and wrap-content height.
        viewContent = FrameLayout.inflate(getContext(), R.layout.view_tv_medium, null);

        viewCover = viewContent.findViewById(R.id.vCover);
        ivCover = viewCover.findViewById(R.id.ivCover);

        View videoTitle = viewCover.findViewById(R.id.title_container);
        int normalPadding = DisplayUtils.toPixels(getContext(), 5);
        videoTitle.setPadding(normalPadding, 0, normalPadding, 0);
        TextView tvVideoTitle = videoTitle.findViewById(R.id.tvTitle);
        // The cover overlay's own title is hidden because titles are shown in the side column;
        // only the play icon stays visible.
        tvVideoTitle.setVisibility(View.GONE);

        ivPlay = videoTitle.findViewById(R.id.ivPlay);
        ivPlay.setVisibility(View.VISIBLE);

        // Preview label created in code and pinned to the cover's top-left corner; the cast when
        // adding it requires the vCover view to be a RelativeLayout.
        tvPreviewTitle = new AppCompatTextView(getContext());
        tvPreviewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int previewPadding = DisplayUtils.toPixels(getContext(), 3);
        tvPreviewTitle.setPadding(paddingVertical, previewPadding, paddingVertical, previewPadding);
        tvPreviewTitle.setTextColor(getResources().getColor(R.color.white));
        tvPreviewTitle.setBackgroundColor(getResources().getColor(R.color.bg_tv_preview_title));
        tvPreviewTitle.setText(getResources().getString(R.string.tv_preview));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout)viewCover).addView(tvPreviewTitle, params);

        llTitleContainer = viewContent.findViewById(R.id.vTitle);
        llTitleContainer.setPadding(paddingHorizontal, 0, 0, 0);
        tvMainTile = llTitleContainer.findViewById(R.id.tvMainTitle);
        tvMainTile.setVisibility(View.VISIBLE);
        tvTitle = llTitleContainer.findViewById(R.id.tvTitle);
        tvTitle.setLines(2);
        LinearLayout.LayoutParams tvTitleLLP = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        // Weight 1 lets the two-line title take the column's spare space along the LinearLayout's
        // orientation.
        tvTitleLLP.weight = 1;
        tvTitle.setLayoutParams(tvTitleLLP);

        reminderContainer = (ViewGroup) FrameLayout.inflate(getContext(), R.layout.view_reminder, null);
        tvReminderTitle = reminderContainer.findViewById(R.id.tvTitle);
        ivReminder = reminderContainer.findViewById(R.id.ivRemind);
        // The reminder view is appended as the last child of the title column and stays hidden
        // unless a live-upcoming program is bound.
        llTitleContainer.addView(reminderContainer,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(viewContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Horizontal padding is counted twice, then a 6dp gap is taken off and the rest halved; at
        // density 3 with width 1080 and 18px padding per side, (1080 - 72 - 18) / 2 = 495, and the
        // height is (int)(495 * 9 / 16 + 0.5) = 278.
        int coverWidth = (width - (getPaddingLeft() + getPaddingRight()) * 2 -
                DisplayUtils.toPixels(getContext(), 6)) / 2;
        int coverHeight = (int) (coverWidth * 9f / 16f+ 0.5f);
        ViewGroup.LayoutParams coverLP = viewCover.getLayoutParams();
        coverLP.width = coverWidth;
        coverLP.height = coverHeight;

        // The title column is at least as tall as the cover
        int llWidthSpec = View.MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight() - coverWidth, View.MeasureSpec.AT_MOST);
        // UNSPECIFIED height lets the column report its natural height, which is then compared
        // with the cover height.
        int llHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        llTitleContainer.measure(llWidthSpec, llHeightSpec);
        ViewGroup.LayoutParams llLP = llTitleContainer.getLayoutParams();
        llLP.height = Math.max(coverHeight, llTitleContainer.getMeasuredHeight());
        llTitleContainer.setLayoutParams(llLP);

        // The cover and column layout params are changed before this call so this same measure
        // pass uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setReminderStateListener(IReminderStateListener reminderStateListener) {
        this.reminderStateListener = reminderStateListener;
    }

    /**
     * Prefers the first thumbnail and falls back to the main image; reminder views, preview label
     * and text styles are left as an earlier program bind set them.
     */
    public void bind(Content videoContent) {
        tvMainTile.setText(videoContent.getTitle());
        tvTitle.setText(videoContent.getPublisher());
        ImageResolution imageResolution = videoContent.getThumbnails().size() > 0 ? videoContent.getThumbnails().get(0) : videoContent.getMainImage();
        ImageFetcher.getInstance().displayImage(imageResolution.getUrl(), ivCover);
    }

    public void bind(final Program program, final FragmentActivity activity) {
        // The program must have at least one video, otherwise get(0) throws.
        final ProgramVideo displayVideo = program.getVideoList().get(0);
        Content displayContent = displayVideo.getVideoContent();

        ImageResolution imageResolution = displayContent.getThumbnails().size() > 0 ?
                displayContent.getThumbnails().get(0) : displayContent.getMainImage();
        final ReminderHelper reminderHelper = ReminderHelper.getInstance(getContext());

        // A reused row may still hold the listener of a previously bound program, so it is dropped
        // before a new one is chosen.
        if (reminderChangeListener != null) {
            reminderHelper.unRegisterListener(reminderChangeListener);
        }

        if ("live-upcoming".equals(displayVideo.getVideoType())) {
            // With more than one video, the last one is treated as the preview: with three videos
            // the cover comes from index 2 and the play icon and preview label show; with one
            // video both are hidden.
            if (program.getVideoList().size() > 1) {
                ProgramVideo previewVideo = program.getVideoList().get(program.getVideoList().size() - 1);
                Content previewContent = previewVideo.getVideoContent();
                imageResolution = previewContent.getThumbnails().size() > 0 ?
                        previewContent.getThumbnails().get(0) : previewContent.getMainImage();
                ivPlay.setVisibility(VISIBLE);
                tvPreviewTitle.setVisibility(VISIBLE);
            } else {
                ivPlay.setVisibility(GONE);
                tvPreviewTitle.setVisibility(GONE);
            }

            reminderContainer.setVisibility(VISIBLE);
            // The label is the program's start time followed by the video_play string.
            tvReminderTitle.setText(program.getStartTime() + getResources().getString(R.string.video_play));
            ivReminder.setSelected(displayVideo.isSubmit());
            ivReminder.setOnClickListener(view -> handleReminderClick(displayVideo, reminderHelper, activity, program, view));
            // Keeps the model flag and the icon in step when the reminder for this video's UUID
            // changes elsewhere.
            reminderChangeListener = new ReminderHelper.IReminderChangeListener() {
                @Override
                public void onUpdate(String uuid, boolean isSubscribe) {
                    displayVideo.setSubmit(isSubscribe);
                    ivReminder.setSelected(isSubscribe);
                }
            };
            reminderHelper.registerListener(displayVideo.getVideoContent().getUuid(), reminderChangeListener);
        } else {
            reminderContainer.setVisibility(GONE);
            // Already unregistered above, so only the reference is cleared.
            reminderChangeListener = null;
            ivPlay.setVisibility(VISIBLE);
            tvPreviewTitle.setVisibility(GONE);
        }

        // Text styles are set on every program bind because bind(Content) does not set them.
        tvMainTile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMainTile.setTextColor(getResources().getColor(R.color.cool_grey));
        tvMainTile.setText(program.getTitle());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        tvTitle.setText(displayContent.getTitle());
        ImageFetcher.getInstance().displayImage(imageResolution.getUrl(), ivCover);
    }

    private void handleReminderClick(
            ProgramVideo displayVideo, ReminderHelper reminderHelper, FragmentActivity activity,
            Program program, View currentTarget) {
        // The click toggles the current state; only subscribing needs the exact-alarm permission
        // check, and if that check returns false nothing changes.
        boolean isSubscribe = !displayVideo.isSubmit();
        if (isSubscribe && !reminderHelper.checkAndRequestAlarmPermissionIfNeed(
                activity,
                R.string.live_reminder_exact_alarm_permission_notify,
                R.string.live_reminder_exact_alarm_permission_notify_action_ok,
                R.string.live_reminder_exact_alarm_permission_notify_action_cancel)) {
            return;
        }
        displayVideo.setSubmit(isSubscribe);
        if (displayVideo.isSubmit()) {
            ivReminder.setSelected(true);
            // Both the wall-clock and elapsed-time start values are passed to ReminderHelper.
            reminderHelper.addReminder(ReminderHelper.Type.VIDEO_LIVE,
                    displayVideo.getVideoContent().getUuid(),
                    displayVideo.getVideoContent().getTitle(),
                    displayVideo.getStartSystemTimeMili(),
                    displayVideo.getStartElapsedTimeMili());
        } else {
            ivReminder.setSelected(false);
            reminderHelper.removeReminder(ReminderHelper.Type.VIDEO_LIVE,
                    displayVideo.getVideoContent().getUuid());
        }
        // Reports the program's UUID, not the video's, with the state just stored.
        if (null != reminderStateListener) {
            reminderStateListener.onStateChange(program.getUuid(), displayVideo.isSubmit());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the helper from calling back into a detached row; a row reattached without a new
        // bind gets no reminder updates until it is bound again.
        ReminderHelper.getInstance(getContext()).unRegisterListener(reminderChangeListener);
        reminderChangeListener = null;
    }
}
