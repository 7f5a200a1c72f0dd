/*
 * Shows a TV live schedule, loaded by collection id from Tv24HoursManager, as one list that the
 * inner adapter splits into live, today and upcoming sections. onCreate builds the adapter and
 * takes the ReminderHelper. onCreateView wires the list and the loading/error panel, and every
 * onResume calls updateSchedules, which rebuilds the adapter when the schedule count changes or,
 * for same-sized results, after a background equality check. Adding an upcoming program registers
 * this fragment with ReminderHelper and records its video in upComingPrograms so onUpdate can set
 * its reminder state; resetUpcomings undoes both before each rebuild and on destroy. isLoading and
 * currentSchedules together decide what updateErrorMsg shows, and clicks on cards and rows read
 * the tags set in getView to start playback, chat or sharing.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.tv24hours;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.internal.PairEventParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.ContentControlFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.ShareOverlayFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ReminderHelper;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.ProgramVideo;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Schedule;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.IReminderStateListener;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ProgramCardView;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ProgramMediumRowView;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.widget.FujiProgressDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IReminderChangeListener so ReminderHelper can report reminder changes through
 * onUpdate, and IPageDelegator so the hosting TV page can report, through setCurrent, when this
 * page becomes current.
 */
public class LiveScheduleFragment extends CommonFragment implements ReminderHelper.IReminderChangeListener, TVMainFragment.IPageDelegator {

    private static final String TAG = LiveScheduleFragment.class.getSimpleName();

    private static final String KEY_COLLECTION_ID = "collection_id";
    private static final String KEY_ENABLE_ACTIONBAR = "enable_actionbar";
    private static final String KEY_ACTION_TITLE = "action_title";
    /**
     * When true, the fragment runs embedded in another page: it keeps the layout background, sends
     * no navigation-hide request in onCreateView, removes none in onDestroy, and logs screen views
     * from setCurrent.
     */
    private static final String KEY_LAUNCH_INTERNAL = "launch_external";

    private ListView listView;
    private LiveScheduleAdapter liveScheduleAdapter;
    /**
     * Null means no schedule result has arrived yet, while an empty list means a result arrived
     * with no schedules; updateErrorMsg shows a different message for each.
     */
    private List<Schedule> currentSchedules;
    private FujiProgressDrawable emptyLoadingProgress;
    private TextView tvErrorMessage;
    private TextView tvRefresh;
    private View errorMessageContainer;
    private ReminderHelper reminderHelper;
    private View errorContainer;
    private ImageView emptyLoadingView;
    /**
     * Keyed by the video content uuid and filled by LiveScheduleAdapter.add for live-upcoming
     * videos only; a repeated uuid keeps the last video put. onUpdate looks programs up here.
     */
    private Map<String, ProgramVideo> upComingPrograms = new HashMap<>();
    /**
     * Given to every card and row view; logs a follow or unfollow event carrying the program's
     * pstaid.
     */
    private IReminderStateListener reminderStateListener = new IReminderStateListener() {
        @Override
        public void onStateChange(String pstaId, boolean isFollow) {
            Yi13nUtils.EventParams eventParams = PairEventParams.of("sn", " tvliveschedule", "pstaid", pstaId);
            eventParams.addToStore("type", isFollow ? "follow" : "unfollow");
            logEvent(964319671L, "tv_reminderbtn_click", true, eventParams);
        }
    };
    /**
     * Set true in onCreate and again at the start of each updateSchedules, and cleared in every
     * callback path, so notifyConnectivityChanged does not start a second request while one is
     * pending.
     */
    private boolean isLoading = false;
    private boolean launchInternal;
    /**
     * getView tags each item container with the Content to play, its uuid under R.id.uuid and its
     * list position under R.id.position. A null uuid tag means there is nothing to watch, so the
     * tap is dropped without logging.
     */
    private View.OnClickListener startVideoContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag(R.id.uuid) == null) {
                return;
            }
            String pstaId = (String) view.getTag(R.id.uuid);

            // getView sets R.id.position on every item container, so it is present whenever the
            // uuid tag is; it is logged as cpos.
            int position = (int) view.getTag(R.id.position);
            Yi13nUtils.EventParams eventParams = com.google.ads.mediation.SingleEventParams.of("pstaid", pstaId);
            eventParams.addToStore("cpos", position);
            logEvent(964319671L, "tv_liveschedule_video_click", true, eventParams);
            // Playback opens only under MainActivityController: ContentControlFragment gets a
            // one-item list starting at index 0, with the TV action bar gradient colors.
            if (getActivity() instanceof MainActivityController) {
                Object object = view.getTag();
                if (object != null && object instanceof Content) {

                    MainActivityController mainActivity = (MainActivityController) getActivity();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    ArrayList<Content> videos = new ArrayList<>();
                    videos.add((Content) object);

                    ContentControlFragment.launchForTV(0, videos, getResources().getColor(R.color.bg_actionbar_tv_start), getResources().getColor(R.color.bg_actionbar_tv_end),
                            fragmentManager, mainActivity);

                }
            }
        }
    };

    /**
     * Passed to ProgramCardView.bind, so only cards use it. It follows the same tag rules and
     * opens the same single-video player as startVideoContentListener; only the logged event name
     * differs.
     */
    private View.OnClickListener startChatListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag(R.id.uuid) == null) {
                return;
            }
            String pstaId = (String) view.getTag(R.id.uuid);
            Yi13nUtils.EventParams eventParams = com.google.ads.mediation.SingleEventParams.of("pstaid", pstaId);
            logEvent(964319671L, "tv_liveschedule_livechat_click", true, eventParams);
            if (getActivity() instanceof MainActivityController) {
                Object object = view.getTag();
                if (object != null && object instanceof Content) {

                    MainActivityController mainActivity = (MainActivityController) getActivity();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    ArrayList<Content> videos = new ArrayList<>();
                    videos.add((Content) object);

                    ContentControlFragment.launchForTV(0, videos, getResources().getColor(R.color.bg_actionbar_tv_start), getResources().getColor(R.color.bg_actionbar_tv_end),
                            fragmentManager, mainActivity);
                }
            }
        }
    };

    /**
     * The share event is logged as soon as a uuid tag exists, but the overlay opens only when the
     * tagged Content has a non-empty link.
     */
    private View.OnClickListener startShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag(R.id.uuid) == null) {
                return;
            }
            String pstaId = (String) view.getTag(R.id.uuid);
            Yi13nUtils.EventParams eventParams = com.google.ads.mediation.SingleEventParams.of("pstaid", pstaId);
            logEvent(964319671L, "tv_liveschedule_share_click", true, eventParams);
            Object object = view.getTag();
            if (object != null && object instanceof Content) {
                Content content = (Content) view.getTag();
                String url = content.getLink();
                if (url != null && !url.isEmpty()) {
                    ShareOverlayFragment.newInstanceFromStream(
                            content.getTitle(),
                            null,
                            content.getUuid(),
                            url,
                            -1,
                            content.getType(),
                            "tv").show(getActivity().getSupportFragmentManager(), "fragment_share_overlay");
                }
            }
        }
    };

    /**
     * Also used as the screen_name value in logScreenView.
     */
    @Override
    public String getScreenName() {
        return "tvliveschedule";
    }

    /**
     * Each setter writes one key into the Bundle that build hands to the fragment. launchInternal
     * can only set its flag to true; leaving it out reads as false. A missing collection id
     * reaches loadLiveSchedule as null, since Bundle.getString returns null for absent keys.
     */
    public static class ArgsBuilder extends com.yahoo.mobile.client.android.newsabu.fragment.CommonFragment.ArgsBuilder<LiveScheduleFragment> {
        private final Bundle args = new Bundle();

        public ArgsBuilder collectionId(String collectionId) {
            args.putString(KEY_COLLECTION_ID, collectionId);
            return this;
        }

        public ArgsBuilder enableActionBar(boolean isEnabled) {
            args.putBoolean(KEY_ENABLE_ACTIONBAR, isEnabled);
            return this;
        }

        public ArgsBuilder actionTitle(String actionTitle) {
            args.putString(KEY_ACTION_TITLE, actionTitle);
            return this;
        }

        public ArgsBuilder launchInternal() {
            args.putBoolean(KEY_LAUNCH_INTERNAL, true);
            return this;
        }

        @Override
        public LiveScheduleFragment build() {
            LiveScheduleFragment fragment = new LiveScheduleFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Finds the panel that covers the list while loading or on error, and starts it in the spinner
     * state with the message hidden. The refresh button reloads and returns the panel to the
     * spinner.
     */
    private void initErrorLoading(View root) {
        FragmentActivity fragmentActivity = getActivity();
        errorContainer = root.findViewById(R.id.error_container);
        errorContainer.setVisibility(View.VISIBLE);
        emptyLoadingView = (ImageView) errorContainer.findViewById(R.id.progress_bar);
        errorMessageContainer = errorContainer.findViewById(R.id.message_container);
        errorMessageContainer.setVisibility(View.GONE);
        tvErrorMessage = (TextView) errorContainer.findViewById(R.id.tvMessage);
        emptyLoadingProgress = new FujiProgressDrawable(fragmentActivity);
        emptyLoadingView.setImageDrawable(emptyLoadingProgress);
        emptyLoadingView.setVisibility(View.VISIBLE);
        emptyLoadingProgress.start();
        tvRefresh = errorContainer.findViewById(R.id.tvRefresh);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts first; updateErrorMsg, which runs when the request answers,
                // replaces the spinner set up here.
                updateSchedules();
                errorMessageContainer.setVisibility(View.GONE);
                emptyLoadingView.setVisibility(View.VISIBLE);
                emptyLoadingProgress.start();
            }
        });
        // On first creation, isLoading is already true from onCreate and currentSchedules is null,
        // so the spinner stays. When the view is recreated after data has loaded, the panel is
        // hidden at once.
        updateErrorMsg();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_list, container, false);

        // Arguments are read without a null check, so the fragment must be created through
        // ArgsBuilder.build, which always sets a Bundle.
        Bundle args = getArguments();
        // The optional in-page action bar uses the TV gradient and the title argument (empty by
        // default), and its back button pops the fragment back stack.
        if (args.getBoolean(KEY_ENABLE_ACTIONBAR, false)) {
            View actionbar = root.findViewById(R.id.action_bar);
            actionbar.setVisibility(View.VISIBLE);
            FujiUiUtils.setHeaderColor(getResources()
                            .getColor(R.color.bg_actionbar_tv_start),
                    getResources()
                            .getColor(R.color.bg_actionbar_tv_end),
                    actionbar);

            TextView title = (TextView) actionbar.findViewById(R.id.tv_title);
            title.setText(args.getString(KEY_ACTION_TITLE, ""));

            View back = actionbar.findViewById(R.id.menu_item_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().popBackStack();
                }
            });
        }

        listView = (ListView) root.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        // The adapter is created in onCreate, so a recreated view reattaches the data already
        // loaded.
        listView.setAdapter(liveScheduleAdapter);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Applies 8dp of side padding, converted to pixels. The overlay scrollbar style draws the
        // scrollbar inside that padding.
        int dimen = DisplayUtils.toPixels(getContext(), 8.0F);
        listView.setPadding(dimen, 0, dimen, 0);

        initErrorLoading(root);
        // launchInternal is kept for setCurrent. onDestroy reads the argument again to decide
        // whether to withdraw the navigation-hide request made below.
        launchInternal = args.getBoolean(KEY_LAUNCH_INTERNAL, false);
        if (!launchInternal) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_tv));
            logScreenView();

            if (getActivity() instanceof MainActivityController) {
                ((MainActivityController) getActivity()).sendNavigationHideRequest(this);
            }
        }
        logScreenView();
        return root;
    }

    /**
     * Logs a ScreenView event whose screen_name comes from getScreenName.
     */
    private void logScreenView() {
        Yi13nUtils.EventParams eventParams = new Yi13nUtils.EventParams();
        eventParams.addToStore("screen_name", getScreenName());
        logEvent(964319671L, "ScreenView", true, eventParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource 0 is passed because getView builds every row itself and never inflates from the
        // adapter resource.
        liveScheduleAdapter = new LiveScheduleAdapter(getContext(), 0);
        reminderHelper = ReminderHelper.getInstance(getContext());
        // Marks the fragment as loading before any view exists, so the first updateErrorMsg shows
        // the spinner. The request itself starts in onResume.
        isLoading = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from ReminderHelper and empties the upcoming map, so the helper holds no
        // reference to this fragment after destroy.
        resetUpcomings();
        if (!getArguments().getBoolean(KEY_LAUNCH_INTERNAL, false)) {
            if (getActivity() instanceof MainActivityController) {
                ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; updateSchedules decides whether the list actually needs
        // rebuilding.
        updateSchedules();
    }

    /**
     * Runs before each rebuild because add registers again for every upcoming program. Without it,
     * registrations and map entries from the old list would remain.
     */
    private void resetUpcomings() {
        reminderHelper.unRegisterListener(this);
        upComingPrograms.clear();
    }

    @Override
    public void onUpdate(String pstaId, boolean hasReminder) {
        ProgramVideo programVideo = upComingPrograms.get(pstaId);
        if (programVideo != null) {
            programVideo.setSubmit(hasReminder);
        }
    }

    /**
     * Keeps its items in three lists instead of ArrayAdapter's own storage, which is why add,
     * addAll, clear, getCount, getItem and getPosition are overridden. Positions run through
     * lives, then todays, then upComings. With 2 live, 3 today and 4 upcoming programs, getCount
     * is 9; position 3 maps to todays[1] and position 6 maps to upComings[6-2-3=1].
     */
    public class LiveScheduleAdapter extends ArrayAdapter<Program> {

        private final static int TYPE_CARD = 0;
        private final static int TYPE_HEADER_ROW = 1;
        private final static int TYPE_DIVIDER_ROW = 2;
        /**
         * Must equal the number of distinct values getItemViewType returns, so the ListView keeps
         * a separate recycle pool for each.
         */
        private final static int TYPE_COUNT = 3;

        private List<Program> lives = new ArrayList<>();
        private List<Program> todays = new ArrayList<>();
        private List<Program> upComings = new ArrayList<>();

        public LiveScheduleAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Flattens each schedule's program list through add, so every program is sorted into its
         * section in arrival order.
         */
        public void addSchedules(List<Schedule> listSchedules) {
            for (Schedule schedule : listSchedules) {
                addAll(schedule.getProgramList());
            }
        }

        @Override
        public void clear() {
            // Empties only the section lists; callers run resetUpcomings first so reminder
            // registrations are dropped along with them.
            lives.clear();
            todays.clear();
            upComings.clear();
            notifyDataSetInvalidated();
        }

        @Override
        public void add(Program object) {
            // Only the first video decides both the section and the reminder registration, so
            // every program must have at least one video or get(0) throws.
            ProgramVideo video = object.getVideoList().get(0);
            if ("live-upcoming".equals(video.getVideoType())) {
                reminderHelper.registerListener(video.getVideoContent().getUuid(), LiveScheduleFragment.this);
                upComingPrograms.put(video.getVideoContent().getUuid(), video);
            }
            // A today program whose first video is of type live goes to lives, any other today
            // program goes to todays, and every program not today goes to upComings, whatever its
            // type.
            if (object.isToday()) {
                if ("live".equals(video.getVideoType())) {
                    lives.add(object);
                } else {
                    todays.add(object);
                }

            } else {
                upComings.add(object);
            }
            // Notifies once per program, so addAll over n programs sends n invalidations.
            notifyDataSetInvalidated();
        }

        @Override
        public void addAll(Collection<? extends Program> collection) {
            for (Program program : collection) {
                add(program);
            }
        }

        @Override
        public int getCount() {
            return lives.size() + todays.size() + upComings.size();
        }

        @Override
        public Program getItem(int position) {
            // Positions outside 0 to getCount()-1 fall through to upComings.get and throw.
            if (position < lives.size()) {
                return lives.get(position);
            }
            if (position < lives.size() + todays.size()) {
                return todays.get(position - lives.size());
            }
            return upComings.get(position - lives.size() - todays.size());
        }

        @Override
        public int getPosition(Program item) {
            // Returns the item's offset in the combined order: its index in lives, or lives.size()
            // plus its index in todays, or both sizes plus its index in upComings.
            if (lives.indexOf(item) >= 0) {
                return lives.indexOf(item);
            } else if (todays.indexOf(item) >= 0) {
                return lives.size() + todays.indexOf(item);
            }
            return lives.size() + todays.size() + upComings.indexOf(item);
        }

        @Override
        public void addAll(Program... programs) {
            for (int i = 0; i < programs.length; ++i) {
                add(programs[i]);
            }
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        // Live programs and the first of today's show as cards; the first row of each later section carries a header.
        @Override
        public int getItemViewType(int position) {
            // Example with 2 live, 3 today and 4 upcoming programs: positions 0 and 1 are live
            // cards, 2 is the first today card, 3 is the today header row, 4 is a divider row, 5
            // is the upcoming header row, and 6 to 8 are divider rows. With no live programs, the
            // first today program at position 0 becomes the card.
            if (position < lives.size()) {
                return TYPE_CARD;
            }
            if (position < lives.size() + todays.size()) {
                if (position == lives.size()) {
                    return TYPE_CARD;
                }
                return (position == lives.size() + 1) ? TYPE_HEADER_ROW : TYPE_DIVIDER_ROW;
            } else {
                return (position == lives.size() + todays.size()) ? TYPE_HEADER_ROW : TYPE_DIVIDER_ROW;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a vertical LinearLayout. The program view is always its last child, and
            // a header TextView or divider container may sit at index 0. When a row is recycled,
            // view becomes that last child so it can be reused if its class fits the type needed
            // now.
            LinearLayout root;
            View view = convertView;
            if (view == null) {
                root = new LinearLayout(getContext());
                root.setOrientation(LinearLayout.VERTICAL);
            } else {
                root = (LinearLayout) convertView;
                view = root.getChildAt(root.getChildCount() - 1);
            }
            // The root tag holds the program this root last showed; header and divider rows
            // compare it with the new program to skip re-binding.
            Object tag = root.getTag();
            Program program = getItem(position);
            // For live and live-replay, the first video's content is played. For live-upcoming,
            // the last video's content is played only when the program has more than one video;
            // otherwise videoToWatch stays null and taps are ignored.
            ProgramVideo videoUpcoming = program.getVideoList().get(0);
            String videType = videoUpcoming.getVideoType();
            Content videoToWatch = null;
            if ("live".equals(videType) || "live-replay".equals(videType)) {
                videoToWatch = videoUpcoming.getVideoContent();
            } else if ("live-upcoming".equals(videType)) {
                List<ProgramVideo> programVideoList = program.getVideoList();
                if (programVideoList.size() > 1) {
                    videoToWatch = programVideoList.get(programVideoList.size() - 1).getVideoContent();
                }
            }
            FrameLayout itemContainer = null;
            switch (getItemViewType(position)) {
                case TYPE_CARD:
                    // A recycled card is reused as is. Any other content clears the whole root and
                    // is replaced by a new card with its listeners and an 8dp top gap.
                    if (view != null && view instanceof ProgramCardView) {
                        itemContainer = (ProgramCardView) view;
                    } else {
                        root.removeAllViews();
                        itemContainer = new ProgramCardView(getContext());
                        ((ProgramCardView) itemContainer).setReminderStateListener(reminderStateListener);
                        itemContainer.setOnClickListener(startVideoContentListener);
                        itemContainer.setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
                        int dimen = DisplayUtils.toPixels(getContext(), 8.0F);
                        root.setPadding(0, dimen, 0, 0);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        root.addView(itemContainer, layoutParams);
                    }
                    ((ProgramCardView) itemContainer).bind(program, getActivity(), startChatListener, startShareListener);
                    break;
                case TYPE_HEADER_ROW:
                    TextView tvHeader = null;
                    // Reuses a TextView already at index 0 as the header; anything else at index 0
                    // is removed and a new header is inserted there.
                    View child = root.getChildAt(0);
                    if (child == null || !(child instanceof TextView)) {
                        root.removeView(child);
                        tvHeader = new AppCompatTextView(getContext());
                        tvHeader.setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
                        tvHeader.setTextColor(getResources().getColor(R.color.cool_grey));
                        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        root.addView(tvHeader, 0, headerLayoutParams);
                    } else {
                        tvHeader = (TextView) child;
                    }
                    // The header text follows the program: today's first row gets tv_live_today
                    // and the first upcoming row gets tv_live_upcoming.
                    tvHeader.setText(getContext().getString(
                            program.isToday() ? R.string.tv_live_today : R.string.tv_live_upcoming));
                    if (view != null && view instanceof ProgramMediumRowView) {
                        itemContainer = (ProgramMediumRowView) view;
                        // Skips re-binding when this root already shows the same program.
                        if (tag != program) {
                            ((ProgramMediumRowView) itemContainer).bind(program, getActivity());
                        }
                    } else {
                        root.removeView(view);
                        itemContainer = new ProgramMediumRowView(getContext());
                        ((ProgramMediumRowView) itemContainer).setReminderStateListener(reminderStateListener);
                        itemContainer.setOnClickListener(startVideoContentListener);
                        itemContainer.setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
                        ((ProgramMediumRowView) itemContainer).bind(program, getActivity());
                        root.removeView(view);
                        root.addView(itemContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((ProgramMediumRowView) itemContainer).bind(program, getActivity());
                    }
                    // Lines the header text up with the row's horizontal padding and adds 8dp
                    // above and below it. The 8dp top padding on the root separates the sections.
                    int dimen = DisplayUtils.toPixels(getContext(), 8.0F);
                    tvHeader.setPadding(itemContainer.getPaddingLeft(), dimen,
                            itemContainer.getPaddingRight(), dimen);
                    root.setPadding(0, DisplayUtils.toPixels(getContext(), 8.0F), 0, 0);
                    break;

                case TYPE_DIVIDER_ROW:
                    // Reuses a medium row the same way the header case does. A child at index 0
                    // that is missing, a header or a card is replaced by a 2dp divider line in a
                    // padded container. The card test is needed because cards are FrameLayouts,
                    // just like the divider container that should be kept.
                    child = root.getChildAt(0);
                    if (view != null && view instanceof ProgramMediumRowView) {
                        itemContainer = (ProgramMediumRowView) view;
                        if (tag != program) {
                            ((ProgramMediumRowView) itemContainer).bind(program, getActivity());
                        }
                    } else {
                        root.removeView(view);
                        itemContainer = new ProgramMediumRowView(getContext());
                        ((ProgramMediumRowView) itemContainer).setReminderStateListener(reminderStateListener);
                        itemContainer.setOnClickListener(startVideoContentListener);
                        ((ProgramMediumRowView) itemContainer).bind(program, getActivity());
                        itemContainer.setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
                        root.addView(itemContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    if (child == null || child instanceof TextView || child instanceof ProgramCardView) {
                        root.removeView(child);
                        View divider = new View(getContext());
                        divider.setBackgroundColor(getContext().getResources().getColor(R.color.channel_divider));
                        FrameLayout dividerContainer = new FrameLayout(getContext());
                        dividerContainer.setPadding(itemContainer.getPaddingLeft(), 0, itemContainer.getPaddingRight(), 0);
                        dividerContainer.setBackgroundColor(getResources().getColor(R.color.char_coal_gray));
                        dividerContainer.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT,
                                DisplayUtils.toPixels(getContext(), 2.0F));
                        root.addView(dividerContainer, 0,
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // Divider rows get no top padding, so rows within a section sit together.
                    root.setPadding(0, 0, 0, 0);
                    break;
            }
            // The click listeners read these tags. Clearing the Content and uuid tags when there
            // is nothing to watch makes those listeners return early, and the position is written
            // on every bind because containers are recycled.
            if (itemContainer != null) {
                if (videoToWatch == null) {
                    itemContainer.setTag(null);
                    itemContainer.setTag(R.id.uuid, null);
                } else {
                    itemContainer.setTag(videoToWatch);
                    itemContainer.setTag(R.id.uuid, videoToWatch.getUuid());
                }
                itemContainer.setTag(R.id.position, position);
            }
            // Records the shown program for the next reuse check on this root.
            root.setTag(program);
            return root;
        }
    }

    @Override
    public void notifyConnectivityChanged() {
        super.notifyConnectivityChanged();
        // Retries only when the network is back, nothing has loaded yet and no request is pending,
        // then shows the spinner again.
        if (isNetworkConnect() && currentSchedules == null && !isLoading) {
            updateSchedules();
            errorMessageContainer.setVisibility(View.GONE);
            emptyLoadingView.setVisibility(View.VISIBLE);
            emptyLoadingProgress.start();
        }
    }

    private void updateSchedules() {

        // Every callback first checks isAdded, so views are not touched once the fragment is
        // detached, yet isLoading is still cleared on that path.
        Tv24HoursManager manager = Tv24HoursManager.getInstnace(getContext());
        Bundle args = getArguments();
        String colId = args.getString(KEY_COLLECTION_ID);
        isLoading = true;
        manager.loadLiveSchedule(colId, new Tv24HoursManager.ISchedulesRequestCallback() {
            @Override
            public void onGet(final List<Schedule> schedules) {
                if (!isAdded()) {
                    isLoading = false;
                    return;
                }
                // A first result or a change in schedule count rebuilds at once; for example,
                // going from 3 schedules to 4 skips the comparison. Equal counts, such as 3 and 3,
                // go to the background check below.
                if (currentSchedules == null || currentSchedules.size() != schedules.size()) {
                    resetUpcomings();
                    liveScheduleAdapter.clear();
                    currentSchedules = schedules;
                    liveScheduleAdapter.addSchedules(schedules);
                    isLoading = false;
                    updateErrorMsg();
                    return;
                }

                // Same size: compare the old and new schedules off the main thread and rebuild only if they differ.
                new AsyncTask<List<Schedule>, Void, Boolean>() {
                    @Override
                    public Boolean doInBackground(List<Schedule>... lists) {
                        boolean isEqual = true;
                        for (int i = 0; i < lists[0].size(); ++i) {
                            if (!lists[0].get(i).equals(lists[1].get(i))) {
                                isEqual = false;
                                break;
                            }
                        }
                        return isEqual;
                    }

                    @Override
                    public void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (!isAdded()) {
                            isLoading = false;
                            return;
                        }
                        if (!aBoolean) {
                            resetUpcomings();
                            liveScheduleAdapter.clear();
                            currentSchedules = schedules;
                            liveScheduleAdapter.addSchedules(schedules);
                        }
                        isLoading = false;
                        updateErrorMsg();
                    }
                }.execute(currentSchedules, schedules);
            }

            @Override
            public void getError() {
                isLoading = false;
                updateErrorMsg();
            }
        });
    }

    /**
     * Four states: loading with nothing loaded shows the spinner; nothing loaded and not loading
     * shows error_loading with refresh; loaded but empty shows tv_no_live_schedule without
     * refresh; loaded with schedules hides the panel. A reload while data is present therefore
     * shows no spinner.
     */
    private void updateErrorMsg() {
        if (isLoading && currentSchedules == null) {
            errorContainer.setVisibility(View.VISIBLE);
            emptyLoadingView.setVisibility(View.VISIBLE);
            emptyLoadingProgress.start();
        } else {
            emptyLoadingView.setVisibility(View.GONE);
            emptyLoadingProgress.stop();
            if (currentSchedules == null || currentSchedules.size() <= 0) {
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageContainer.setVisibility(View.VISIBLE);
                if (currentSchedules != null) {
                    tvErrorMessage.setText(R.string.tv_no_live_schedule);
                    tvRefresh.setVisibility(View.GONE);
                } else {
                    tvErrorMessage.setText(R.string.error_loading);
                    tvRefresh.setVisibility(View.VISIBLE);
                }
            } else {
                errorContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCurrent(boolean current) {
        // Only an embedded fragment logs here, once each time its page becomes current.
        if (launchInternal && current) {
            logScreenView();
        }
    }
}
