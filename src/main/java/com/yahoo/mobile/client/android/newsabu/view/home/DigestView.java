/*
 * Shows a titled card listing content items as reusable rows, each marked new or read according to
 * a per-device record kept in SharedPreferences. setData or setContents resizes the pool of
 * ItemView rows to the list, fills titles and read marks from UserReadRecord, and decides which
 * rows and controls are visible. A row click goes to the Listener first, and only when
 * onDigestClick returns true is the item recorded as read and its row redrawn. The expansion
 * control shows or hides rows past a start index, and the list's LayoutTransition tells the
 * Listener when those animations end.
 */
package com.yahoo.mobile.client.android.newsabu.view.home;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.common.util.TypefaceUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class DigestView extends FrameLayout {
    /**
     * One row of the card: a title, a summary and two bullet images, of which setReadState leaves
     * only one visible to show whether the item is read or new.
     */
    public static class ItemView extends RelativeLayout {
        private ColorStateList newState;
        private ColorStateList readState;
        private TextView tvTitle;
        private ImageView ivReadItemBulletPoint;
        private ImageView ivNewItemBulletPoint;
        private TextView tvSummary;

        public ItemView(Context context) {
            super(context);

            // Inflates the row layout into this view itself; title and summary are null-checked
            // before use, and each gets Roboto Medium with 4 px of extra line spacing.
            LayoutInflater.from(context).inflate(getItemViewResourceId(), this);
            ivReadItemBulletPoint = (ImageView) findViewById(R.id.ivReadItemBulletPoint);
            ivNewItemBulletPoint = (ImageView) findViewById(R.id.ivNewItemBulletPoint);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvSummary = (TextView) findViewById(R.id.tvSummary);

            if (tvTitle != null) {
                tvTitle.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
                tvTitle.setLineSpacing(4f, 1f);
            }
            if (tvSummary != null) {
                tvSummary.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
                tvSummary.setLineSpacing(4f, 1f);
            }
        }

        /**
         * The read state is not kept in a field; it is read back from which bullet is visible, so
         * it reflects the last setReadState call.
         */
        private boolean isStateRead() {
            return ivReadItemBulletPoint.getVisibility() == VISIBLE;
        }

        /**
         * Swaps which bullet shows and recolors the title with the lists from setReadStateColor,
         * so colors must be set first; createItemViewToList does that for every row it makes.
         */
        private void setReadState(boolean read) {
            if (read) {
                ivReadItemBulletPoint.setVisibility(VISIBLE);
                ivNewItemBulletPoint.setVisibility(GONE);
                tvTitle.setTextColor(readState);
            } else {
                ivNewItemBulletPoint.setVisibility(VISIBLE);
                ivReadItemBulletPoint.setVisibility(GONE);
                tvTitle.setTextColor(newState);
            }
        }

        private void setReadStateColor(ColorStateList stateNew, ColorStateList stateRead) {
            newState = stateNew;
            readState = stateRead;
        }

        private void setTitle(String title) {
            tvTitle.setText(title);
        }

        /**
         * The static helpers below only forward to the private instance methods, so DigestView
         * drives every row through one call style.
         */
        public static boolean isItemRead(ItemView view) {
            return view.isStateRead();
        }

        public static void setItemReadState(ItemView view, boolean read) {
            view.setReadState(read);
        }

        public static void setItemReadStateColor(ItemView view, ColorStateList stateNew, ColorStateList stateRead) {
            view.setReadStateColor(stateNew, stateRead);
        }

        public static void setItemTitle(ItemView view, String title) {
            view.setTitle(title);
        }
    }

    public interface Listener {
        boolean onDigestClick(Content item, int position, List<Content> digest, String groupCardTitle);

        void onExpand(View itemView, boolean animated, boolean expanded);
    }

    /**
     * Keeps, in one private preferences file, the set of content UUIDs read since the latest 05:00
     * GMT+8 boundary together with that boundary; once a later boundary is reached the whole file
     * is wiped on the next read or write.
     */
    public static class UserReadRecord {
        private static final String PREF_NAME_CONTENT_READ_RECORD = "newstw_read_content_record";
        private static final String KEY_UPDATE_DATE_STARTING_POINT = "update_date_starting_point";
        private static final String KEY_UUID_SET = "uuid_set";

        private static final int STARTING_POINT_HOUR_OF_DAY = 5;
        private static final String TIMEZONE = "GMT+8:00";

        /**
         * The cache starts at 0, so the first call always computes a value. After that it
         * recomputes only once a full day has passed since the cached point. The result is the
         * latest 05:00 GMT+8 not after now, so a call at 03:00 GMT+8 returns 05:00 of the
         * previous day.
         */
        private static long getTodayStartingPointInMillis() {
            long now = System.currentTimeMillis();
            if ((now - todayStartingPointInMillis) >= DateUtils.DAY_IN_MILLIS) {
                Calendar todayStartingPoint = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE));
                todayStartingPoint.set(Calendar.HOUR_OF_DAY, STARTING_POINT_HOUR_OF_DAY);
                todayStartingPoint.set(Calendar.MINUTE, 0);
                todayStartingPoint.set(Calendar.SECOND, 0);
                todayStartingPoint.set(Calendar.MILLISECOND, 0);
                if (todayStartingPoint.getTimeInMillis() > now) {
                    todayStartingPoint.add(Calendar.DAY_OF_MONTH, -1);
                }
                todayStartingPointInMillis = todayStartingPoint.getTimeInMillis();
            }

            return todayStartingPointInMillis;
        }

        /**
         * Cached boundary shared by every caller in the process. Because it is itself a 05:00
         * point, being a full day past it means the next boundary has arrived, so the recompute
         * lands right at the daily rollover.
         */
        private static long todayStartingPointInMillis;

        // No instance
        private UserReadRecord() {
        }

        private static void clearOutdatedRecords(long currentStartingPoint, SharedPreferences record) {
            // A missing stored boundary defaults to the current one, so a fresh or just-cleared
            // file counts as up to date rather than being cleared again.
            long recordedUpdateStartingPoint = record.getLong(KEY_UPDATE_DATE_STARTING_POINT, currentStartingPoint);
            boolean isOutOfDate = currentStartingPoint != recordedUpdateStartingPoint;
            // Example: stored boundary yesterday 05:00, current boundary today 05:00; they differ,
            // so the UUID set and the stored boundary are dropped together.
            if (isOutOfDate) {
                // delete all outdated records
                record.edit().clear().apply();
            }
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(PREF_NAME_CONTENT_READ_RECORD, Context.MODE_PRIVATE);
        }

        public static boolean isRead(Context context, String contentUuid) {
            SharedPreferences record = getPrefs(context);
            long currentStartingPoint = getTodayStartingPointInMillis();
            clearOutdatedRecords(currentStartingPoint, record);

            // Only UUIDs from the current period survive the clear above, so an item read before
            // today's boundary shows as new again.
            Set<String> uuids = record.getStringSet(KEY_UUID_SET, null);
            return uuids != null && !uuids.isEmpty() && uuids.contains(contentUuid);
        }

        public static void markContentAsRead(Context context, String contentUuid) {
            SharedPreferences record = getPrefs(context);
            long currentStartingPoint = getTodayStartingPointInMillis();
            clearOutdatedRecords(currentStartingPoint, record);

            Set<String> uuids = record.getStringSet(KEY_UUID_SET, null);
            if (uuids == null) {
                uuids = new HashSet<>();
            }
            uuids.add(contentUuid);
            // The stored boundary is refreshed so the next clearOutdatedRecords call keeps this
            // set; the set is removed in this edit and written back with the new UUID in the next
            // one.
            record.edit().putLong(KEY_UPDATE_DATE_STARTING_POINT, currentStartingPoint).remove(KEY_UUID_SET).apply();
            record.edit().putStringSet(KEY_UUID_SET, uuids).apply();
        }
    }

    private static final boolean SHOW_UPDATE_LATER_TIP_AFTER_ALL_READ = false;

    private LinearLayout llDigestContainer;
    private TextView tvGroupCardTitle;
    private LinearLayout llGroupNewsList;
    private View tvUpdateLaterTip;
    private View vDivider;
    private TextView tvExpansionControl;
    private ColorStateList textColorNew;
    private ColorStateList textColorRead;
    private List<Content> contents;
    private Listener listener;
    private static final int INITIAL_LIST_CAPACITY = 10;
    /**
     * At Integer.MAX_VALUE no list size exceeds it, so in the normal card layout setContents
     * always hides the expansion control and updateSecondVisibility hides no rows; only the embed
     * layout, which starts at index 3, folds rows away.
     */
    private static final int EXPANSION_THRESHOLD = Integer.MAX_VALUE;
    private static final int MAX_ITEM_WHEN_EMBED = 3;
    /**
     * Off by default; while false, this view leaves the update-later tip's visibility as the
     * layout set it.
     */
    private boolean isShowUpdateLaterTipAfterAllRead = false;
    private int mLayoutType = 0;
    private static final int LAYOUT_TYPE_WIDGET = 0; // normal card layout
    private static final int LAYOUT_TYPE_EMBED = 1; // embedded layout, shows the first three items only
    /**
     * Summed height of the rows hidden by the last collapse, read through getSecondPageHeight;
     * reset to 0 at the start of each collapse.
     */
    private int secondPageHeight = 0;

    public static int getItemViewResourceId() {
        return R.layout.view_group_card_item;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null || contents == null) {
                return;
            }

            // The tag is the Content placed by fillContentInItemView; rows beyond the list carry a
            // null tag and are ignored.
            Content item = (Content) v.getTag();
            if (item == null) {
                 return;
            }

            // indexOf matches by Content.equals, and the position handed to the listener is the
            // item's index in the whole list.
            int index = contents.indexOf(item);
            if (index >= 0) {
                // The listener decides whether the click was handled; only then is the UUID stored
                // as read, the row switched to read state and the all-read tip checked.
                if (listener.onDigestClick(item, index, contents, tvGroupCardTitle.getText().toString())) {

                    UserReadRecord.markContentAsRead(getContext(), item.getUuid());
                    ItemView.setItemReadState((ItemView) v, true);

                    showUpdateLaterTipIfNeeded();
                }
            }
        }
    };

    private LayoutTransition.TransitionListener transitionListener = new LayoutTransition.TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            switch (transitionType) {
                // A collapse sets the control and divider INVISIBLE in toggleExpansion; they
                // return only when the change animation on this DigestView ends, and the listener
                // then gets a non-animated collapsed report.
                case LayoutTransition.CHANGE_DISAPPEARING:
                    if (DigestView.this == view) {
                        tvExpansionControl.setVisibility(VISIBLE);
                        vDivider.setVisibility(VISIBLE);

                        if (listener != null) {
                            listener.onExpand(DigestView.this, false, false);
                        }
                    }
                    break;
                case LayoutTransition.APPEARING:
                    if (listener != null) {
                        int childCount = llGroupNewsList.getChildCount();
                        // Expansion counts as finished when the last row finishes appearing, so
                        // the listener gets one expanded report rather than one per row.
                        if (childCount > 0 && view == llGroupNewsList.getChildAt(childCount - 1)) {
                            listener.onExpand(DigestView.this, false, true);
                        }
                    }
                    break;
            }
        }
    };

    public DigestView(Context context) {
        super(context);
        init(context, true);
    }

    /**
     * With isUseReadStateColor false, read titles keep the new-item color and only the bullet
     * shows the state.
     */
    public DigestView(Context context, boolean isUseReadStateColor) {
        super(context);
        init(context, isUseReadStateColor);
    }

    public DigestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }

    public DigestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, true);
    }

    /**
     * Appends count hidden rows, each wired to the shared click listener and given the current
     * title colors; textColorNew and textColorRead must already be loaded, which init ensures.
     */
    private void createItemViewToList(Context context, int count) {
        for (int i = 0; i < count; ++i) {
            ItemView itemView = new ItemView(context);
            ItemView.setItemReadStateColor(itemView, textColorNew, textColorRead);
            itemView.setOnClickListener(itemClickListener);
            itemView.setVisibility(GONE); // default will be gone
            llGroupNewsList.addView(itemView);
        }
    }

    /**
     * Binds rows to contents by index: row i gets contents[i], its title and a read mark looked up
     * from UserReadRecord; rows past the list are untagged and hidden.
     */
    private void fillContentInItemView(List<Content> contents) {
        int childCount = llGroupNewsList.getChildCount();
        boolean allRead = true;
        for (int i = 0; i < childCount; ++i) {
            ItemView itemView = (ItemView) llGroupNewsList.getChildAt(i);
            if (i >= contents.size()) {
                itemView.setTag(null);
                itemView.setVisibility(GONE);
            } else {
                Content item = contents.get(i);
                itemView.setTag(item);

                // Each lookup goes through UserReadRecord.isRead, which may first wipe records
                // from an earlier period.
                boolean isRead = isRead(item.getUuid());
                // allRead starts true and is ANDed with each bound item, so it stays true only if
                // every bound item is read.
                allRead &= isRead;
                ItemView.setItemReadState(itemView, isRead);
                ItemView.setItemTitle(itemView, item.getTitle());

                itemView.setVisibility(VISIBLE);
            }
        }
        if (isShowUpdateLaterTipAfterAllRead) {
            tvUpdateLaterTip.setVisibility(allRead ? VISIBLE : GONE);
        }
    }

    private void init(Context context, boolean isUseReadStateColor) {
        LayoutInflater.from(context).inflate(R.layout.view_digest_container, this);
        llDigestContainer = (LinearLayout) findViewById(R.id.llDigestContainer);
        tvGroupCardTitle = (TextView) findViewById(R.id.tvGroupCardTitle);
        llGroupNewsList = (LinearLayout) findViewById(R.id.llGroupNewsList);
        tvUpdateLaterTip = findViewById(R.id.tvUpdateLaterTip);
        vDivider = findViewById(R.id.vDivider);
        tvExpansionControl = (TextView) findViewById(R.id.tvExpansionControl);
        // Taps are ignored while the list's layout transition is running, so a toggle cannot start
        // mid-animation.
        tvExpansionControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!llGroupNewsList.getLayoutTransition().isRunning()) {
                    toggleExpansion();
                }
            }
        });
        tvGroupCardTitle.setTypeface(Typeface.create(TypefaceUtils.getRobotoMediumTypeface(context), Typeface.BOLD));
        textColorNew = ContextCompat.getColorStateList(context, R.color.group_card_news_title_new_textcolor);
        if (isUseReadStateColor) {
            textColorRead = ContextCompat.getColorStateList(context, R.color.group_card_news_title_read_textcolor);
        } else {
            textColorRead = ContextCompat.getColorStateList(context, R.color.group_card_news_title_new_textcolor);
        }
        // Starts with a pool of 10 hidden rows; setContents later grows or trims it to the list
        // size.
        createItemViewToList(context, INITIAL_LIST_CAPACITY);
        // Registered here and removed again in clear().
        llGroupNewsList.getLayoutTransition().addTransitionListener(transitionListener);
    }

    private boolean isExpanded() {
        // Expansion state comes from the control's label: any text other than the
        // expand-to-read-more string counts as expanded, so toggleExpansion must keep label and
        // state in step.
        return !getResources().getString(R.string.expand_to_read_more_digest).equals(tvExpansionControl.getText());
    }

    private boolean isRead(String contentUuid) {
        return UserReadRecord.isRead(getContext(), contentUuid);
    }

    private void showUpdateLaterTipIfNeeded() {
        if (!isShowUpdateLaterTipAfterAllRead) {
            return;
        }

        // Scans rows only while the tip is hidden, returning at the first unread row; every child
        // row is checked, including ones currently hidden.
        if (tvUpdateLaterTip.getVisibility() == GONE) {
            int childCount = llGroupNewsList.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                if (!ItemView.isItemRead((ItemView) llGroupNewsList.getChildAt(i))) {
                    return;
                }
            }

            tvUpdateLaterTip.setVisibility(VISIBLE);
        }
    }

    private void toggleExpansion() {
        boolean toExpand = !isExpanded();
        if(toExpand) {
            tvExpansionControl.setText(R.string.collapse_to_read_less);
            updateSecondVisibility(VISIBLE);
        } else {
            tvExpansionControl.setText(R.string.expand_to_read_more_digest);
            // INVISIBLE rather than GONE keeps the control's and divider's space during the
            // animation; the transition listener shows them again when it ends.
            tvExpansionControl.setVisibility(INVISIBLE);
            vDivider.setVisibility(INVISIBLE);
            updateSecondVisibility(GONE);
        }

        if (listener != null) {
            // This report carries animated=true at the start; a later animated=false report may
            // follow from the transition listener once the animation ends.
            listener.onExpand(this, true, toExpand);
        }
    }

    private void updateSecondVisibility(int visibility) {
        // On a collapse the stored height restarts at 0 and then adds up the heights of the rows
        // being hidden.
        if (visibility == GONE) {
            if(secondPageHeight != 0){
                secondPageHeight = 0;
            }
        }
        int childCount = llGroupNewsList.getChildCount();
        // Rows before startIndex are left as they are. Example in embed layout with 5 rows: rows 3
        // and 4 are hidden and their heights summed; in the widget layout the start is
        // Integer.MAX_VALUE, so the loop does nothing.
        int startIndex = mLayoutType == LAYOUT_TYPE_WIDGET ? EXPANSION_THRESHOLD:MAX_ITEM_WHEN_EMBED;
        for (int i = startIndex; i < childCount; ++i) {
            View itemView = llGroupNewsList.getChildAt(i);
            if(visibility == GONE){// will gone, need calculate the second item height
                // Heights come from the last layout pass and are read before the row is hidden, so
                // a row not yet laid out adds 0.
                secondPageHeight += itemView.getHeight();
            }
            itemView.setVisibility(visibility);
        }
    }

    /**
     * Detaches the listener, the contents and every click and transition hook; afterwards the row
     * click listener returns at once because listener and contents are null.
     */
    public void clear() {
        contents = null;
        listener = null;
        llGroupNewsList.getLayoutTransition().removeTransitionListener(transitionListener);
        int childCount = llGroupNewsList.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            llGroupNewsList.getChildAt(i).setOnClickListener(null);
        }
        tvExpansionControl.setOnClickListener(null);
    }

    public long getCollapseDuration() {
        // With the platform's default 300 ms change duration this returns 600 ms.
        return llGroupNewsList.getLayoutTransition().getDuration(LayoutTransition.CHANGE_DISAPPEARING) * 2L;
    }

    public List<Content> getContents() {
        return contents;
    }

    public int getSecondPageHeight(){
        return secondPageHeight;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
        // A null or empty list hides the whole container but leaves the rows and their tags
        // untouched.
        if (contents != null && !contents.isEmpty()) {
            Context context = getContext();
            int currentItemViewCount = llGroupNewsList.getChildCount();
            // The pool is resized to exactly the list size. Example: 10 rows and 4 items gives -6,
            // so removeViews(4, 6) drops rows 4 to 9; 12 items would create 2 more rows.
            int itemCountDifference = contents.size() - currentItemViewCount;
            if(itemCountDifference > 0) {
                createItemViewToList(context, itemCountDifference);
            } else if(itemCountDifference < 0) {
                llGroupNewsList.removeViews(currentItemViewCount + itemCountDifference, itemCountDifference * -1);
            }

            fillContentInItemView(contents);

            if (contents.size() > EXPANSION_THRESHOLD) {
                tvExpansionControl.setVisibility(VISIBLE);
                vDivider.setVisibility(VISIBLE);
            } else {
                tvExpansionControl.setVisibility(GONE);
                vDivider.setVisibility(GONE);
            }

            // Re-applies the current expansion state, so a collapsed embed card hides rows from
            // index 3 again after a rebind and recomputes secondPageHeight.
            updateSecondVisibility(isExpanded() ? VISIBLE : GONE);

            llDigestContainer.setVisibility(VISIBLE);
        } else {
            llDigestContainer.setVisibility(GONE);
        }
    }

    public void setData(ContentListWidgetItem contentListWidgetItem) {
        if (contentListWidgetItem != null) {
            tvGroupCardTitle.setText(contentListWidgetItem.getDisplayName());
            List<Content> contents = contentListWidgetItem.getContents();
            // The title always updates, but the rows are rebound only when a different list object
            // arrives; for the same instance, read marks refresh through updateContentReadState
            // instead.
            if (contents != this.contents) {
                setContents(contents);
            }
        }
    }

    /**
     * Switches to embed mode: the card loses its margins, the title is hidden, and rows from index
     * 3 onward are hidden with their heights summed. Later setContents calls keep that limit while
     * not expanded, because updateSecondVisibility reads mLayoutType.
     */
    public void setEmbedLayout(){
        mLayoutType = LAYOUT_TYPE_EMBED;
        CardView cardView = (CardView) findViewById(R.id.cDigestContainer);
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
        mp.setMargins(0, 0, 0, 0);
        cardView.setLayoutParams(mp);
        tvGroupCardTitle.setVisibility(GONE);
        updateSecondVisibility(GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowUpdateLaterTipAfterAllRead(boolean isShowUpdateLaterTipAfterAllRead) {
        this.isShowUpdateLaterTipAfterAllRead = isShowUpdateLaterTipAfterAllRead;
    }

    public void setTitle(String groupCardTitle) {
        if (groupCardTitle != null) {
            tvGroupCardTitle.setText(groupCardTitle);
        }
    }

    public void updateContentReadState() {
        // Re-runs setContents on the same list so every row's read mark is looked up again from
        // UserReadRecord; with null contents it just hides the container.
        setContents(contents);
    }

}
