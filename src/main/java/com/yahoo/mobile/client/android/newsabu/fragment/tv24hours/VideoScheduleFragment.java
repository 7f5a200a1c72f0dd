/*
 * Shows one day of a 24-hour TV schedule as a paged timeline in which each program is a
 * ProgramVideoPage that plays only while it is the active page. The schedule comes from
 * Tv24HoursManager, either for a fixed WeekDay argument or, when none is given, for the manager's
 * current day, and arrives through the onUpdate callbacks. Whether the visible page plays depends
 * on several signals: isCurrent set by the parent, the hidden state, the lifecycle, and whether
 * anything has been pushed on the activity back stack since the view was created. Upcoming live
 * videos are tracked so reminder changes can update them, and a nested two-step tutorial dialog
 * can overlay the screen.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.internal.PairEventParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.SplashController;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDay;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.WeekDayList;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.IReminderStateListener;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ProgramVideoPage;
import com.yahoo.mobile.client.android.newsabu.view.TimeLineViewPager;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.widget.FujiProgressDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listener roles pair with registrations made elsewhere in this class: schedule and week-day-list
 * listeners are added in onCreateView and removed in onDestroyView, reminder listeners are added
 * in onUpdate(String, Schedule) and removed in onDestroy, and the back stack listener is bound to
 * the view's lifetime.
 */
public class VideoScheduleFragment extends CommonFragment implements Tv24HoursManager.ScheduleListener,
        Tv24HoursManager.WeekDayListListener,
        ProgramVideoPage.ProgramListEventListener,
        TVMainFragment.IPageDelegator,
        ReminderHelper.IReminderChangeListener,
        FragmentManager.OnBackStackChangedListener {

    @Override
    public String getScreenName() {
        // Sent as the screen_name value by logScreenView.
        return "tvstream";
    }

    /**
     * Overlay dialog with a touch hint step, then a scroll hint step, then completion. The static
     * pendingFragment and opened fields are shared by all instances, so launch and shouldOpen can
     * refuse a second overlay while one exists.
     */
    public static class TutorialFragment extends DialogFragment implements View.OnClickListener,
        SplashController.SplashStateListener {

        /**
         * Set to true only when the user taps through to the final step, so cancelling the dialog
         * never marks the tutorial as seen.
         */
        private static final String PREF_TUTORIAL_OPENED = "open_video_schedule_tutorial";
        private static final String TAG = "TutorialFragment";
        public static final String KEY_POSITION_TOUCH = "touch_position";
        public static final String KEY_POSITION_SCROLL = "scroll_position";
        private static int  STATE_TOUCH = 0;
        private static int STATE_SCROLL = 1;
        private int state;
        private ViewGroup root;
        private TextView tvNext;

        /**
         * Holds the shown instance from a successful show until onDismiss. launch returns early
         * while it is non-null.
         */
        private static TutorialFragment pendingFragment;
        /**
         * Set in onCreate and cleared only in dismissIfDisplay. After a user cancel it stays true,
         * so shouldOpen keeps returning false.
         */
        private static boolean opened;

        /**
         * Acts only when the pending dialog is attached. It uses dismissAllowingStateLoss so it
         * can run from onDestroyView after state may have been saved. Any IllegalStateException is
         * printed and swallowed.
         */
        private static void dismissIfDisplay() {
            if (pendingFragment != null && pendingFragment.isAdded()) {
                opened = false;
                try {
                    pendingFragment.dismissAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void dismissTutorial() {
            dismissIfDisplay();
        }

        /**
         * Both arrays must have exactly two elements, though only index 1, the vertical offset, is
         * read later as a top margin. An existing fragment with the same tag is removed in the
         * same transaction that shows the new one.
         */
        public static void launch(FragmentManager fragmentManager, int[] touchPos, int[] scrollPos) {
            if (pendingFragment != null) {
                return;
            }
            if (touchPos == null || scrollPos == null || touchPos.length != 2 || scrollPos.length != 2) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putIntArray(KEY_POSITION_TOUCH, touchPos);
            bundle.putIntArray(KEY_POSITION_SCROLL, scrollPos);
            TutorialFragment tutorialFragment = new TutorialFragment();
            tutorialFragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag(TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            try {
                // show commits the transaction. If it throws, pendingFragment stays null, so a
                // later launch can try again.
                tutorialFragment.show(ft, TAG);
                pendingFragment = tutorialFragment;
            } catch (IllegalStateException exception) {
                pendingFragment = null;
            }
        }

        /**
         * True only when the tutorial was never completed, no instance has run onCreate since the
         * last dismissIfDisplay, and none is pending.
         */
        public static boolean shouldOpen() {
            return !SharedStore.getInstance().getBoolean(PREF_TUTORIAL_OPENED, false) && !opened && pendingFragment == null;
        }

        @Override
        public void onSplashClosed() {
            // Reveals the root that onCreateView hid while the splash was still open.
            root.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSplashOpened() {

        }

        @Override
        public void onClick(View v) {
            toNext();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Clears the separate startTutorial flag. PREF_TUTORIAL_OPENED is left unset, so the
            // tutorial counts as not completed.
            SharedStore.getInstance().setBoolean("startTutorial", false);
        }

        /**
         * Small state machine. At state 0 it inserts the touch hint at child index 0, sets the
         * button to skip and moves to 1. At state 1 it swaps index 0 for the scroll hint, sets the
         * button to done and moves to 2. Any later call marks the tutorial complete and dismisses
         * it. onCreateView makes the first call, so the first tap shows the scroll step and the
         * second tap finishes.
         */
        private void toNext() {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            if (state == STATE_TOUCH) {
                // Each step reads its position from the arguments that launch stored, which is why
                // launch rejects null or wrongly sized arrays.
                int[] pos = getArguments().getIntArray(KEY_POSITION_TOUCH);
                View touch = layoutInflater.inflate(R.layout.view_tv_schedule_tutorial_touch, root, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = pos[1];
                root.addView(touch, 0, layoutParams);
                tvNext.setText(getString(R.string.skip));
                state++;
            } else if (state == STATE_SCROLL) {
                int[] pos = getArguments().getIntArray(KEY_POSITION_SCROLL);
                // Removes the touch hint. This relies on the previous step having inserted it at
                // index 0, ahead of the layout's own children.
                root.removeViewAt(0);
                View scroll = layoutInflater.inflate(R.layout.view_tv_schedule_tutorial_scroll, root, false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = pos[1];
                tvNext.setText(getString(R.string.done));
                root.addView(scroll, 0, layoutParams);
                state++;
            } else {
                SharedStore.getInstance().setBoolean(PREF_TUTORIAL_OPENED, true);
                dismiss();
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            opened = true;
            // Frameless and transparent so the hints draw over the schedule underneath.
            setStyle(STYLE_NO_FRAME, R.style.Theme_Transparent);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // Resets the step so a recreated view starts again from the touch hint.
            state = STATE_TOUCH;
            root = (ViewGroup) inflater.inflate(R.layout.view_tv_schedule_tutorial, container, false);
            int visibility = View.VISIBLE;
            // Stay hidden while the splash screen is shown; onSplashClosed reveals it
            if (getActivity() instanceof SplashController.SplashKeeper) {
                visibility = ((SplashController.SplashKeeper) getActivity()).isSplashOpened() ? View.GONE : View.VISIBLE;
            }
            // The whole root is the click target, so a tap anywhere advances one step.
            root.setOnClickListener(this);
            root.setVisibility(visibility);
            tvNext = root.findViewById(R.id.tvNext);
            toNext();
            return root;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Clearing the shared reference lets launch show the tutorial again.
            pendingFragment = null;
        }
    }

    private static final String KEY_MUTE = "key_mute";

    private static final String TAG = "VideoScheduleFragment";
    private static final String KEY_WEEKDAY = "key_weekday";

    private static final int PLAY_DELAY_MILI = 800;

    private ProgramPagerAdapter programPagerAdapter;
    private WeekDay weekDay;
    private Schedule schedule;
    private TimeLineViewPager timeLineViewPager;
    /**
     * Set by the parent through setCurrent. Pages play and events are logged only while this is
     * true.
     */
    private boolean isCurrent = false;
    private FujiProgressDrawable emptyLoadingProgress;
    private ImageView emptyLoadingView;
    private View errorContainer;
    /**
     * True when no WeekDay argument was given. The fragment then follows whichever day the
     * manager's week-day list marks as current.
     */
    private boolean observeWeekDayList;
    /**
     * Pager index of the last selected page. onPageSelected updates it only at its end, so inside
     * that method it still holds the previous index.
     */
    private int currentPosition = 0;
    private boolean mute = true;
    private TVMainFragment.IMuteDelegator muteDelegator = null;
    private Handler handler;
    private Runnable postPlayRunnable;
    private FragmentManager fragmentManager;
    private View errorMessageContainer;
    /**
     * Keyed by video uuid and rebuilt on each new schedule. Reminder callbacks look up entries
     * here to update their submit flag.
     */
    private Map<String, ProgramVideo> upComingPrograms = new HashMap<>();
    private ReminderHelper reminderHelper;
    /**
     * Back stack entry count captured in onCreateView. A page plays only while the count still
     * equals this value, meaning nothing has been pushed on top.
     */
    private int backStackLevel = 0;

    public VideoScheduleFragment() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        this.handler = new Handler();
    }

    public static VideoScheduleFragment newInstance() {
        // A null day means the fragment follows the manager's current day, and it starts muted.
        return newInstance(null, true);
    }

    public static VideoScheduleFragment newInstance(WeekDay weekDay, boolean mute) {
        VideoScheduleFragment videoScheduleFragment = new VideoScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_WEEKDAY, weekDay);
        bundle.putBoolean(KEY_MUTE, mute);
        videoScheduleFragment.setArguments(bundle);
        return videoScheduleFragment;
    }

    /**
     * Starts the error container visible with its spinner running and the refresh message hidden.
     * onCreateView hides the container again when a cached schedule is already available. The
     * refresh text triggers reload.
     */
    private void initErrorLoading(View rootView) {
        final FragmentActivity context = getActivity();
        errorContainer = rootView.findViewById(R.id.error_container);
        errorContainer.setVisibility(View.VISIBLE);
        emptyLoadingView = errorContainer.findViewById(R.id.progress_bar);
        errorMessageContainer = errorContainer.findViewById(R.id.message_container);
        errorMessageContainer.setVisibility(View.GONE);

        emptyLoadingProgress = new FujiProgressDrawable(context);
        emptyLoadingView.setImageDrawable(emptyLoadingProgress);
        emptyLoadingView.setVisibility(View.VISIBLE);
        emptyLoadingProgress.start();
        TextView refreshText = errorMessageContainer.findViewById(R.id.tvRefresh);
        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to exist, as newInstance always sets them.
        Bundle bundle = getArguments();
        reminderHelper = ReminderHelper.getInstance(getContext());


        weekDay = bundle.getParcelable(KEY_WEEKDAY);
        mute = bundle.getBoolean(KEY_MUTE);
        if (weekDay == null) {
            observeWeekDayList = true;
        } else {
            observeWeekDayList = false;
        }
        // Uses the activity's manager rather than the child manager, so back stack counts reflect
        // screens pushed at activity level.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When following the current day, it registers for list updates first and then reads any
        // cached list to pick the day at index getCurrent. Once a day is known it registers for
        // that date's schedule and reads the cached one, which may be null until an onUpdate
        // arrives.
        Tv24HoursManager tv24HoursManager = Tv24HoursManager.getInstnace(getContext());
        if (observeWeekDayList) {
            tv24HoursManager.registerWeekDayList(this);
            WeekDayList weekDayList = tv24HoursManager.getWeekDayList();
            if (weekDayList != null) {
                weekDay = weekDayList.getWeekDays().get(weekDayList.getCurrent());
            }
        }
        if (weekDay != null) {
            tv24HoursManager.registerSchedule(weekDay.getDate(), this);
            schedule = tv24HoursManager.getSchedule(weekDay);
        }
        View rootView = inflater.inflate(R.layout.fragment_video_schedule, container, false);
        timeLineViewPager = (TimeLineViewPager) rootView.findViewById(R.id.timeline);
        programPagerAdapter = new ProgramPagerAdapter();
        programPagerAdapter.setProgramListEventListener(this);
        // The adapter serves both as the page source and as the helper that supplies timeline
        // labels and icons.
        timeLineViewPager.setAdapterWrapper(programPagerAdapter);
        timeLineViewPager.setTimelineIndexHelper(programPagerAdapter);
        timeLineViewPager.setOnPageChangeListener(timelinePageChangeListener);
        initErrorLoading(rootView);
        if (schedule != null) {
            programPagerAdapter.updateSchedule(schedule);
            // Opens on the schedule's current program rather than the first one.
            timeLineViewPager.setCurrentItem(schedule.getCurrent());
            errorContainer.setVisibility(View.GONE);
        }
        fragmentManager.addOnBackStackChangedListener(this);
        backStackLevel = fragmentManager.getBackStackEntryCount();
        return rootView;
    }

    /**
     * Does nothing while the spinner is visible, meaning a request is already outstanding, or when
     * both day and schedule are present. Otherwise it asks for the week-day list when no day is
     * known, or for the schedule when only that is missing. Then it shows the spinner again.
     * Results or errors come back through callbacks that end in updateErrorMsg.
     */
    private void reload() {
        if (emptyLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (weekDay == null || schedule == null) {
            Tv24HoursManager tv24HoursManager = Tv24HoursManager.getInstnace(getContext());
            if (weekDay == null) {
                tv24HoursManager.getWeekDayList();
            } else {
                tv24HoursManager.getSchedule(weekDay);
            }
            errorMessageContainer.setVisibility(View.GONE);
            emptyLoadingView.setVisibility(View.VISIBLE);
            emptyLoadingProgress.start();
        }
    }

    /**
     * Rebuilds only for a schedule that differs from the held one, and only while reminderHelper
     * is non-null, which stops once onDestroy has run. For each program, only the first video is
     * checked. For example, with three programs where only the second one's first video is
     * live-upcoming, exactly one reminder listener is registered, under that video's uuid.
     * updateErrorMsg runs even for an unchanged schedule, so the spinner still gets resolved.
     */
    @Override
    public void onUpdate(String date, Schedule schedule) {
        if (!schedule.equals(this.schedule) && reminderHelper != null) {
            this.schedule = schedule;
            programPagerAdapter.updateSchedule(schedule);
            upComingPrograms.clear();
            // Unregisters this fragment before the loop registers it again for the new schedule's
            // upcoming videos.
            reminderHelper.unRegisterListener(this);
            List<Program> programResults = this.schedule.getProgramList();
            if (programResults != null) {
                for (Program programResult : programResults) {
                    if (programResult.getVideoList().size() > 0) {
                        ProgramVideo programVideo = programResult.getVideoList().get(0);
                        if ("live-upcoming".equals(programVideo.getVideoType())) {
                            reminderHelper.registerListener(programVideo.getVideoContent().getUuid(), this);
                            upComingPrograms.put(programVideo.getVideoContent().getUuid(), programVideo);
                        }
                    }

                }
            }
            // Jumps to the live program of the new schedule.
            timeLineViewPager.setCurrentItem(schedule.getCurrent());
        }

        updateErrorMsg();
    }

    /**
     * Reminder state callback. It updates the submit flag of the matching cached upcoming video
     * and ignores ids that are not tracked.
     */
    @Override
    public void onUpdate(String pstaId, boolean submit) {
        ProgramVideo programVideo = upComingPrograms.get(pstaId);
        if (programVideo != null) {
            programVideo.setSubmit(submit);
        }
    }

    /**
     * Does nothing once the container is hidden, because content is showing. Otherwise it stops
     * the spinner, then shows the refresh message if the day or schedule is still missing, or
     * hides the whole container if both are present.
     */
    private void updateErrorMsg() {
        if (errorContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        if (emptyLoadingView.getVisibility() == View.VISIBLE) {
            emptyLoadingView.setVisibility(View.GONE);
            emptyLoadingProgress.stop();
        }
        if (weekDay == null || this.schedule == null) {
            errorMessageContainer.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            errorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        upComingPrograms.clear();
        reminderHelper.unRegisterListener(this);
        // After this, onUpdate(String, Schedule) skips its rebuild, so late callbacks do not
        // register reminders again.
        reminderHelper = null;
    }

    /**
     * Reverses what onCreateView set up. The active page is deactivated before clear releases
     * every cached page. Clearing the adapter's listener stops page events from reaching this
     * fragment after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Tv24HoursManager tv24HoursManager = Tv24HoursManager.getInstnace(getContext());
        if (weekDay != null) {
            tv24HoursManager.unRegisterSchedule(weekDay.getDate(), this);
        }
        tv24HoursManager.unRegisterWeekDayList(this);
        if (programPagerAdapter != null) {
            ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
            if (programVideoPage != null) {
                programVideoPage.setCurrent(false);
            }
            programPagerAdapter.clear();
            programPagerAdapter.setProgramListEventListener(null);
        }
        // The open tutorial is also dismissed here, since it overlays this view.
        handler.removeCallbacks(postPlayRunnable);
        fragmentManager.removeOnBackStackChangedListener(this);
        TutorialFragment.dismissTutorial();
    }

    /**
     * The swipe flag is true only between a drag starting and the pager going idle. Programmatic
     * setCurrentItem calls therefore select pages without logging a scroll.
     */
    private ViewPager.OnPageChangeListener timelinePageChangeListener = new ViewPager.OnPageChangeListener() {
        public int position = -1;
        public boolean swipe = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Runs only while this fragment is current. At this point currentPosition is still the
            // old index, so the previous page is stopped first. Scrolling up means moving to a
            // lower index: going from 3 to 2 logs "up".
            if (VideoScheduleFragment.this.isCurrent) {
                ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
                if (programVideoPage != null) {
                    programVideoPage.setCurrent(false);
                }
                logProgramView(schedule.getProgramList().get(position), position);
                if (swipe) {
                    logScrollStream(position < currentPosition);
                }
                final View root = getView();
                if (root != null) {
                    // Activate the newly selected page once the pager has laid it out
                    root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            root.removeOnLayoutChangeListener(this);
                            final ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
                            if (programVideoPage != null) {
                                root.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        programVideoPage.setCurrent(true);
                                    }
                                });
                            }
                        }
                    });
                }
            }
            // Updated even when the fragment is not current, so the index stays in step with the
            // pager.
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                swipe = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                swipe = false;
            }
        }
    };

    /**
     * Skipped while hidden. For example, with backStackLevel 0, if a detail screen was pushed so
     * the count is 1, the page is set inactive instead of resuming playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }
        if (programPagerAdapter != null) {
            ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
            if (programVideoPage != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                programVideoPage.setCurrent(isCurrent && fragmentManager.getBackStackEntryCount() == backStackLevel);
            }
        }
    }

    /**
     * Always stops the active page when the fragment stops, whatever isCurrent holds.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (programPagerAdapter != null) {
            ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
            if (programVideoPage != null) {
                programVideoPage.setCurrent(false);
            }
        }
    }

    /**
     * Acts only while current. Hiding stops the page and showing resumes it; unlike onResume, the
     * back stack level is not checked here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isCurrent) {
            ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
            if (programVideoPage != null) {
                programVideoPage.setCurrent(!hidden);
            }
        }
    }

    /**
     * The active page is switched before the flag is stored. A screen view is logged each time the
     * fragment becomes current.
     */
    @Override
    public void setCurrent(boolean isCurrent) {
        if (programPagerAdapter != null) {
            ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
            if (programVideoPage != null) {
                programVideoPage.setCurrent(isCurrent);
            }
        }
        this.isCurrent = isCurrent;
        if (isCurrent) {
            logScreenView();
        }
    }

    @Override
    public void notifyMuteChanged(boolean mute) {
        onMuteChanged(mute);
    }

    /**
     * The flag is stored before being pushed to the pages, because the adapter reads it. Mute
     * changes are logged only while this fragment is current.
     */
    public void onMuteChanged(boolean mute) {
        this.mute = mute;
        if (programPagerAdapter != null) {
            if (isCurrent) {
                Yi13nUtils.logTvMute(964319671L, schedule.getDate(), mute);
            }
            programPagerAdapter.notifyMuteChanged();
        }
    }

    public void setMuteDelegator(TVMainFragment.IMuteDelegator muteDelegator) {
        this.muteDelegator = muteDelegator;
    }

    /**
     * Advances only when the finished page is the active one, and stops at the last page. For
     * example, with 5 pages and current index 4, next index 5 is not below 5, so nothing moves.
     * setCurrentItem leads to onPageSelected, which activates the next page.
     */
    @Override
    public void onPlayListComplete(ProgramVideoPage programVideoPage) {
        if (programVideoPage == programPagerAdapter.getItem(currentPosition)) {
            final int nextPosition = currentPosition + 1;
            if (nextPosition < programPagerAdapter.getCount()) {
                timeLineViewPager.setCurrentItem(nextPosition);
            }
        }
    }

    private void logProgramView(Program program, int position) {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        // Records the program's start time, its uuid as pstaid, and its pager position as cpos.
        eventParams.addToStore("start_time", program.getStartTime());
        eventParams.addToStore("pstaid", program.getUuid());
        eventParams.addToStore("cpos", position);
        logEvent(964319671L, "tv_stream_view", true, eventParams);
    }

    private void logScrollStream(boolean up) {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        // The up argument is true when the user moved to an earlier program.
        eventParams.addToStore("t_type", up ? "up" : "down");
        logEvent(964319671L, "tv_stream_scroll", true, eventParams);
    }

    private void logScreenView() {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.addToStore("screen_name", getScreenName());
        logEvent(964319671L, "ScreenView", true, eventParams);
    }

    /**
     * Returns null until a schedule has been loaded.
     */
    public String getDate() {
        if (this.schedule != null) {
            return this.schedule.getDate();
        }
        return null;
    }

    /**
     * Ignores a null list or a negative current index. Otherwise it moves the schedule
     * registration from the old date to the date of the newly current day.
     */
    @Override
    public void onUpdate(WeekDayList weekDayList) {
        if (weekDayList == null || weekDayList.getCurrent() < 0) {
            return;
        }
        Tv24HoursManager tv24HoursManager = Tv24HoursManager.getInstnace(getContext());
        if (weekDay != null) {
            tv24HoursManager.unRegisterSchedule(weekDay.getDate(), this);
        }
        weekDay = weekDayList.getWeekDays().get(weekDayList.getCurrent());
        tv24HoursManager.registerSchedule(weekDay.getDate(), this);
    }

    /**
     * A failed week-day list request ends the spinner. Because the day is still null,
     * updateErrorMsg shows the refresh message.
     */
    @Override
    public void getError() {
        updateErrorMsg();
    }

    /**
     * A failed schedule request leaves the schedule null, so the refresh message appears.
     */
    @Override
    public void getScheduleError(String date) {
        updateErrorMsg();
    }

    /**
     * Reloads only while the fragment is attached and the network is connected. reload itself does
     * nothing when data is already present or loading.
     */
    @Override
    public void notifyConnectivityChanged() {
        super.notifyConnectivityChanged();
        if (!isAdded()) {
            return;
        }
        if (isNetworkConnect()) {
            reload();
        }
    }

    /**
     * Applies the same play rule as onResume whenever the activity back stack grows or shrinks.
     * Popping back to backStackLevel resumes the page, and pushing a screen stops it.
     */
    @Override
    public void onBackStackChanged() {
        ProgramVideoPage programVideoPage = programPagerAdapter.getItem(currentPosition);
        if (programVideoPage != null) {
            fragmentManager.getBackStackEntryCount();
            programVideoPage.setCurrent(isCurrent && fragmentManager.getBackStackEntryCount() == backStackLevel);
        }
    }

    /**
     * Attached to every page in instantiateItem. It logs follow and unfollow reminder button
     * clicks with the program id.
     */
    private IReminderStateListener reminderStateListener = new IReminderStateListener() {
        @Override
        public void onStateChange(String pstaid, boolean isFollow) {
            Yi13nUtils.EventParams eventParams = PairEventParams.of("sn", "tvstream", "pstaid", pstaid);
            eventParams.addToStore("type", isFollow ? "follow" : "unfollow");
            logEvent(964319671L, "tv_reminderbtn_click", true, eventParams);
        }
    };

    /**
     * One page per program of the held schedule. Pages are cached in the sparse array by position
     * and created lazily in instantiateItem. destroyItem keeps the cached page and only releases
     * its view; updateSchedule and clear discard the cache.
     */
    public class ProgramPagerAdapter extends PagerAdapter implements TimeLineViewPager.ITimelineIndexHelper {
        private Schedule schedule;
        private SparseArray<ProgramVideoPage> programManagerSparseArray;
        private ProgramVideoPage.ProgramListEventListener programListEventListener;
        private int viewCount = 0;

        public ProgramPagerAdapter() {
            programManagerSparseArray = new SparseArray<>();
        }

        /**
         * Releases all cached pages so each position is rebuilt for the new program list before
         * the pager is notified.
         */
        public void updateSchedule(Schedule schedule) {
            this.schedule = schedule;
            clear();
            notifyDataSetChanged();
        }

        public void clear() {
            for (int i = 0; i < programManagerSparseArray.size(); i++) {
                programManagerSparseArray.valueAt(i).releaseView();
            }
            programManagerSparseArray.clear();
        }

        public void setProgramListEventListener(ProgramVideoPage.ProgramListEventListener programListEventListener) {
            this.programListEventListener = programListEventListener;
        }

        /**
         * Zero until a schedule is set, so the pager shows no pages.
         */
        @Override
        public int getCount() {
            if (this.schedule != null) {
                return this.schedule.getProgramList().size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns null for a position that has not been instantiated since the last clear.
         */
        public ProgramVideoPage getItem(int position) {
            return programManagerSparseArray.get(position);
        }

        /**
         * Reuses the cached page for the position, or creates one with the day and date of
         * weekDay. It returns null if the fragment is detached. The page at currentPosition is
         * activated at once when the fragment is current, and again after the container's next
         * layout through a one-shot listener. Every other page is set inactive. The fragment's
         * mute state is applied on every bind.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ProgramVideoPage programVideoPage = programManagerSparseArray.get(position);
            FragmentActivity activity = VideoScheduleFragment.this.getActivity();
            if (programVideoPage == null) {
                if (VideoScheduleFragment.this.getActivity() == null) {
                    return null;
                }
                programVideoPage = new ProgramVideoPage(activity, schedule.getProgramList().get(position), weekDay.getDay(), weekDay.getDate());
                programManagerSparseArray.put(position, programVideoPage);
                programVideoPage.setReminderStateListener(reminderStateListener);
            }
            final View view = programVideoPage.bindView(container, programListEventListener);
            if (isCurrent && position == currentPosition) {
                // Drops any pending play runnable before activating this page directly.
                handler.removeCallbacks(postPlayRunnable);
                programVideoPage.setCurrent(true);
                final ProgramVideoPage programVideoUi = programVideoPage;
                container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        programVideoUi.setCurrent(true);
                        container.removeOnLayoutChangeListener(this);
                    }
                });
            } else {
                programVideoPage.setCurrent(false);
            }
            programVideoPage.setMute(mute);
            viewCount++;
            return view;
        }

        /**
         * Only the view is released. The page object stays cached, so scrolling back to this
         * position reuses it along with its state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ProgramVideoPage programVideoPage = programManagerSparseArray.get(position);
            if (programVideoPage != null) {
                programVideoPage.releaseView();
            }
            viewCount--;
        }

        /**
         * The title is the start time and program title joined by a space, or empty without a
         * schedule.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (schedule != null) {
                Program program = schedule.getProgramList().get(position);
                return program.getStartTime() + " " + program.getTitle();
            } else {
                return "";
            }
        }

        /**
         * Only the schedule's live program gets the now-playing label. Every other index returns
         * null.
         */
        @Override
        public String getTitleCurrent(int position) {
            if (schedule.getCurrent() == position) {
                return getString(R.string.tv_now_playing);
            }
            return null;
        }

        /**
         * The live program's timeline icon is scaled, and getIndexIconDrawable gives it the live
         * drawable.
         */
        @Override
        public boolean shouldScaleIndexIcon(int position) {
            return schedule.getCurrent() == position;
        }

        @Override
        public Drawable getIndexIconDrawable(int position) {
            return getResources().getDrawable(schedule.getCurrent() == position ? R.drawable.index_point_live : R.drawable.index_point_default);
        }

        /**
         * Applies the fragment's mute flag to every cached page, including pages whose views are
         * currently released.
         */
        public void notifyMuteChanged() {
            for (int i = 0; i < programManagerSparseArray.size(); i++) {
                programManagerSparseArray.valueAt(i).setMute(mute);
            }
        }
    }


}
