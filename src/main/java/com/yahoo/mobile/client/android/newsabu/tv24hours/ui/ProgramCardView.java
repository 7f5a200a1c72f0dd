/*
 * Renders a program card whose layout depends on the type of the program's first video.
 * "live-upcoming" shows a reminder toggle, "live" shows a live badge with chat and share buttons,
 * and "cavideo" shows only the play icon. bind() sets the views for the chosen mode and keeps at
 * most one reminder-change listener registered with the shared ReminderHelper, which it replaces
 * on every rebind and drops when the card is detached. Taps on the reminder go through
 * handleReminderClick(), which updates the video's submit flag and the helper, then notifies the
 * optional IReminderStateListener. onMeasure() keeps the cover at the full inner width and a 16:9
 * height.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.ImageFetcher;

public class ProgramCardView extends FrameLayout {
    private ViewGroup coverContainer;
    private ImageView ivCover;
    private ViewGroup titleContainer1, titleContainer2, titleContainer3, reminderContainer;
    private TextView tvTitleTop1, tvTitleTop2;
    private ImageView ivPlay, ivReminder;
    private ImageView ivBtnBottom1, ivBtnBottom2;
    private TextView tvTitleBottom1, tvTitleBottom2, tvTitleBottom3, tvReminderTitle;
    /**
     * Optional; told the program uuid and the new state after each reminder toggle that goes
     * through.
     */
    private IReminderStateListener reminderStateListener;
    private View tagSponsor;
    /**
     * The listener currently registered with ReminderHelper for this card's upcoming video, or
     * null when none is registered.
     */
    private ReminderHelper.IReminderChangeListener reminderChangeListener;

    public ProgramCardView(Context context) {
        super(context);
        inflate();
    }


    /**
     * Inflates view_tv_card once and configures text styles that do not change between binds;
     * per-program visibility and text are set in bind().
     */
    private void inflate() {
        View rootView = FrameLayout.inflate(getContext(), R.layout.view_tv_card, null);

        titleContainer1 = rootView.findViewById(R.id.title_conainer1);
        int padding = DisplayUtils.toPixels(getContext(), 5);
        tvTitleTop1 = titleContainer1.findViewById(R.id.tvMainTitle);
        // The first top title is the fixed live badge text; bind() only toggles whether it is
        // visible.
        tvTitleTop1.setText(R.string.video_live);
        tvTitleTop1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvTitleTop1.setBackgroundColor(getResources().getColor(R.color.bg_tv_live));
        tvTitleTop1.setTextColor(getResources().getColor(R.color.white));
        tvTitleTop1.setPadding(padding, 0, padding, 0);
        tvTitleTop1.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

        tvTitleTop2 = titleContainer1.findViewById(R.id.tvTitle);

        padding = DisplayUtils.toPixels(getContext(), 8);
        titleContainer1.setPadding(padding, padding, padding, padding);

        coverContainer = rootView.findViewById(R.id.vCover);
        ivCover = coverContainer.findViewById(R.id.ivCover);
        ivPlay = coverContainer.findViewById(R.id.ivPlay);

        titleContainer2 = rootView.findViewById(R.id.title_container2);
        titleContainer2.setPadding(padding, padding, padding, padding);
        tvTitleBottom1 = titleContainer2.findViewById(R.id.tvMainTitle);
        tvTitleBottom1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTitleBottom1.setTextColor(getResources().getColor(R.color.cool_grey));
        tvTitleBottom2 = titleContainer2.findViewById(R.id.tvTitle);
        tvTitleBottom2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitleBottom2.setTextColor(getResources().getColor(R.color.white));
        // The reminder row is appended inside the second bottom container, so hiding that
        // container also hides the reminder.
        reminderContainer = (ViewGroup) FrameLayout.inflate(getContext(), R.layout.view_reminder, null);
        tvReminderTitle = reminderContainer.findViewById(R.id.tvTitle);
        ivReminder = reminderContainer.findViewById(R.id.ivRemind);
        titleContainer2.addView(reminderContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        titleContainer3 = rootView.findViewById(R.id.title_container3);
        titleContainer3.setPadding(padding, padding, padding, padding);
        tvTitleBottom3 = titleContainer3.findViewById(R.id.tvTitle);
        tvTitleBottom3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitleBottom3.setTextColor(getResources().getColor(R.color.cool_grey));
        tagSponsor = titleContainer3.findViewById(R.id.tagSponsor);
        ivBtnBottom1 = rootView.findViewById(R.id.iv_btn1);
        ivBtnBottom1.setImageResource(R.drawable.ic_live_chat);
        ivBtnBottom2 = rootView.findViewById(R.id.iv_btn2);
        ivBtnBottom2.setImageResource(R.drawable.ic_live_share);

        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Precondition: the program's video list is not empty, since get(0) would throw on an empty
     * list. The first video's type selects the mode, and the cover image is loaded last so the
     * upcoming branch can swap in a different URL.
     */
    public void bind(Program program, FragmentActivity activityContext, OnClickListener onChatClickListener, OnClickListener onShareClickListener) {
        ProgramVideo programVideo = program.getVideoList().get(0);
        Content content = programVideo.getVideoContent();
        titleContainer1.setVisibility(View.VISIBLE);
        titleContainer2.setVisibility(View.VISIBLE);
        tvTitleBottom1.setVisibility(View.VISIBLE);
        tvTitleBottom2.setVisibility(View.VISIBLE);
        tvTitleBottom1.setText(program.getTitle());
        tvTitleBottom2.setText(content.getTitle());
        tvTitleBottom3.setText(content.getPublisher());
        tagSponsor.setVisibility(programVideo.isSponsored() ? View.VISIBLE : View.GONE);
        String imageUrl = content.getMainImage().getUrl();
        final ReminderHelper reminderHelper = ReminderHelper.getInstance(getContext());
        // Drops the previous registration so that a reused card stops reacting to reminder updates
        // for the video it showed before.
        if (this.reminderChangeListener != null) {
            reminderHelper.unRegisterListener(this.reminderChangeListener);
            this.reminderChangeListener = null;
        }
        if ("live-upcoming".equals(programVideo.getVideoType())) {
            // When an upcoming program has more than one video, the cover shows the main image of
            // the last one, together with a play icon.
            if (program.getVideoList().size() > 1) {
                imageUrl = program.getVideoList().get(program.getVideoList().size() - 1).getVideoContent().getMainImage().getUrl();
                ivPlay.setVisibility(View.VISIBLE);
            } else {
                ivPlay.setVisibility(View.GONE);
            }
            tvTitleTop1.setVisibility(View.GONE);
            tvTitleTop2.setText(program.isToday() ? R.string.tv_live_coming : R.string.tv_live_upcoming);
            tvTitleTop2.setTextColor(getResources().getColor(R.color.cool_grey));
            tvTitleTop2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            titleContainer2.setVisibility(View.VISIBLE);
            titleContainer3.setVisibility(View.GONE);
            ivBtnBottom1.setOnClickListener(null);
            ivBtnBottom2.setOnClickListener(null);
            // The reminder text is the start time followed by a suffix string resource.
            tvReminderTitle.setText(program.getStartTime() + getResources().getString(R.string.video_play));
            ivReminder.setSelected(programVideo.isSubmit());
            // The lambda captures this bind's video, helper and program, so every bind installs a
            // fresh click handler.
            ivReminder.setOnClickListener(view -> handleReminderClick(programVideo, reminderHelper, activityContext, program, view));
            // Keeps the toggle in sync when ReminderHelper reports an update for this video's
            // uuid, whether or not this card started the change.
            this.reminderChangeListener = new ReminderHelper.IReminderChangeListener() {
                @Override
                public void onUpdate(String uuid, boolean success) {
                    programVideo.setSubmit(success);
                    ivReminder.setSelected(success);
                }
            };
            reminderHelper.registerListener(programVideo.getVideoContent().getUuid(), this.reminderChangeListener);
        } else if ("live".equals(programVideo.getVideoType())) {
            ivPlay.setVisibility(View.VISIBLE);
            tvTitleTop1.setVisibility(View.VISIBLE);
            tvTitleTop2.setText(content.getTitle());
            tvTitleTop2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitleTop2.setTextColor(getResources().getColor(R.color.white));

            titleContainer2.setVisibility(View.GONE);
            titleContainer3.setVisibility(View.VISIBLE);
            Content chatContent = programVideo.getVideoContent();
            // Both buttons carry the video content and its uuid as tags, so the chat and share
            // listeners can tell which video was tapped.
            ivBtnBottom1.setTag(chatContent);
            ivBtnBottom1.setTag(R.id.uuid, chatContent.getUuid());
            ivBtnBottom1.setOnClickListener(onChatClickListener);
            ivBtnBottom2.setTag(chatContent);
            ivBtnBottom2.setTag(R.id.uuid, chatContent.getUuid());
            ivBtnBottom2.setOnClickListener(onShareClickListener);
            // Live cards have no reminder, so any click handler left from an earlier upcoming bind
            // is removed.
            ivReminder.setOnClickListener(null);
        } else if ("cavideo".equals(programVideo.getVideoType())) {
            ivPlay.setVisibility(View.VISIBLE);
        }
        ImageFetcher.getInstance().displayImage(imageUrl, ivCover);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ReminderHelper.getInstance(getContext()).unRegisterListener(this.reminderChangeListener);
        this.reminderChangeListener = null;
    }

    /**
     * Sizes the cover container before measuring the children. For a 1080 px width with no
     * padding: height = (int)(1080 * 9/16 + 0.5) = (int)608.0 = 608.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        layoutParams.width = width;
        int height = (int) (width * 9f / 16f + 0.5f);
        layoutParams.height = height;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setReminderStateListener(IReminderStateListener listener) {
        this.reminderStateListener = listener;
    }

    // Toggles the reminder; adding one first asks for the exact alarm permission if needed.
    private void handleReminderClick(ProgramVideo programVideo, ReminderHelper reminderHelper, FragmentActivity activityContext, Program program, View view) {
        // Turning a reminder on first needs the permission check to pass. If it returns false, the
        // method returns with the flag, the icon and the helper unchanged. Turning a reminder off
        // skips the check.
        boolean newState = !programVideo.isSubmit();
        if (newState) {
            if (!reminderHelper.checkAndRequestAlarmPermissionIfNeed(activityContext,
                    R.string.live_reminder_exact_alarm_permission_notify,
                    R.string.live_reminder_exact_alarm_permission_notify_action_ok,
                    R.string.live_reminder_exact_alarm_permission_notify_action_cancel)) {
                return;
            }
        }
        programVideo.setSubmit(newState);
        if (programVideo.isSubmit()) {
            ivReminder.setSelected(true);
            reminderHelper.addReminder(ReminderHelper.Type.VIDEO_LIVE, programVideo.getVideoContent().getUuid(),
                    programVideo.getVideoContent().getTitle(), programVideo.getStartSystemTimeMili(),
                    programVideo.getStartElapsedTimeMili());
        } else {
            ivReminder.setSelected(false);
            reminderHelper.removeReminder(ReminderHelper.Type.VIDEO_LIVE, programVideo.getVideoContent().getUuid());
        }
        // The listener gets the program's uuid, not the video's uuid that was used with
        // ReminderHelper.
        if (this.reminderStateListener != null) {
            this.reminderStateListener.onStateChange(program.getUuid(), programVideo.isSubmit());
        }
    }
}
