/*
 * Settings screen that lists push-notification topics with checkboxes and sends the user's
 * subscription changes to MessageSubscribeManager when the fragment stops. onCreateView reads the
 * arguments. initData then builds a flat row list (a category header, one row per topic from
 * getTopicList(1), and a trailing space) and records which topics start out subscribed. Each
 * checkbox toggle in a TopicViewHolder reaches notifyTopicSubscriptionStateChange through a weak
 * reference and moves the topic between the pending add and remove sets. onStop calls
 * requestSubscriptions. With the check on, it submits only real changes against the initial state;
 * with the check off, it submits the full state of every listed topic. The host must be a
 * SettingsActivity, whose action-bar title is replaced in onActivityCreated and restored in
 * onDetach.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.activity.SettingsActivity;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.notification.Topic;
import com.yahoo.mobile.common.util.NewsLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PushTopicSettingFragment extends Fragment {
    public static final String TAG = "PushTopicSettingFragment";
    public static final String KEY_SHOULD_CHECK_BEFORE_SUBMIT = "should_check_before_submit";
    public static final String KEY_LAUNCH_FROM_DIALOG = "key_launch_from_dialog";
    /**
     * Flat rows shown by the adapter, rebuilt by initData on each onCreateView. The adapter shares
     * this list object, and holders write isChecked back into it.
     */
    private ArrayList<ListViewItem> listViewItems;
    private TopicSettingAdapter adapter;

    private MessageSubscribeManager topicManager;

    private CharSequence originalActionBarTitle;

    /**
     * Pending changes. A topic is in at most one of addTopics and removeTopics, because initData
     * fills them disjointly and notifyTopicSubscriptionStateChange moves topics between them.
     */
    private Set<Topic> addTopics = new HashSet<>();
    private Set<Topic> removeTopics = new HashSet<>();
    /**
     * Baseline of topics shown as subscribed when the list was built. In check mode,
     * requestSubscriptions filters against it and then advances it to what was submitted.
     */
    private Set<Topic> initSubscribedItems = new HashSet<>();

    private boolean shouldCheckBeforeSubmit = true;
    private boolean isLaunchFromDialog = false;

    /**
     * One list row. The type field picks the view holder, and only topic rows fill the topic
     * fields.
     */
    public static class ListViewItem {
        @TopicSettingAdapter.ViewType
        public int type;
        public String title;
        public String summary;
        public boolean isChecked;
        public Topic topic;
        public String topicId;
        public int topicType;

        public static final ListViewItem DIVIDER = new ListViewItem(TopicSettingAdapter.VIEW_TYPE_DIVIDER);

        private ListViewItem(@TopicSettingAdapter.ViewType int type) {
            this.type = type;
        }

        public static ListViewItem createCategory(String title) {
            ListViewItem item = new ListViewItem(TopicSettingAdapter.VIEW_TYPE_CATEGORY);
            item.title = title;
            return item;
        }

        public static ListViewItem createNewsItem(@NonNull Topic topic, Context context) {
            ListViewItem item = new ListViewItem(TopicSettingAdapter.VIEW_TYPE_TOPIC);
            // The initial checked state comes from the topic itself. The holder later writes user
            // changes back into isChecked so recycled rows show the current choice.
            item.isChecked = topic.shouldUiShowSubscribed();
            item.title = topic.getName(context);
            item.topic = topic;
            item.topicId = topic.getId();
            item.topicType = topic.getType();
            return item;
        }

        public static ListViewItem createSpace() {
            return new ListViewItem(TopicSettingAdapter.VIEW_TYPE_SPACE);
        }
    }

    /**
     * Keeps only the latest choice for a topic. Checking it puts it in addTopics and takes it out
     * of removeTopics, and unchecking does the reverse. Nothing is sent until requestSubscriptions
     * runs.
     */
    public void notifyTopicSubscriptionStateChange(Topic topic, boolean isChecked) {
        if (isChecked) {
            addTopics.add(topic);
            removeTopics.remove(topic);
        } else {
            removeTopics.add(topic);
            addTopics.remove(topic);
        }
    }

    /**
     * Example in check mode: A starts subscribed, and the user unchecks A, checks B, then checks A
     * again. That leaves add {A, B} and remove {}, the filter drops A, and only B is subscribed.
     */
    private void requestSubscriptions() {
        NewsLog.d(TAG, "requestSubscriptions === shouldCheckBeforeSubmit:" + shouldCheckBeforeSubmit);
        NewsLog.d(TAG, "     addNewsTopics " + addTopics);
        NewsLog.d(TAG, "  removeNewsTopics " + removeTopics);
        NewsLog.d(TAG, "initSubscribedItems " + initSubscribedItems);

        if (shouldCheckBeforeSubmit) {
            // only submit not-initialized-subscribed topic
            addTopics.removeAll(initSubscribedItems);
            // Keeps only removals of topics that started subscribed, so unchecking a topic that
            // was never subscribed sends nothing.
            Iterator<Topic> it = removeTopics.iterator();
            while (it.hasNext()) {
                Topic topic = it.next();
                if (!initSubscribedItems.contains(topic)) {
                    it.remove();
                }
            }
        }

        NewsLog.d(TAG, "     addNewsTopics " + addTopics);
        NewsLog.d(TAG, "  removeNewsTopics " + removeTopics);

        NewsLog.d(TAG, ">    Final subscription: " + addTopics);
        // Empty sets are skipped, so no request is made when nothing changed.
        if (!addTopics.isEmpty()) {
            topicManager.subscribeTopic(addTopics, true, null);
        }

        NewsLog.d(TAG, "> Final un-subscription: " + removeTopics);
        if (!removeTopics.isEmpty()) {
            topicManager.unSubscribeTopic(removeTopics, true, null);
        }

        // Moves the baseline to the submitted state so a later onStop sends only changes made
        // after this one. Without the check the sets are kept, so each later onStop sends the full
        // state again, including toggles made in between.
        if (shouldCheckBeforeSubmit) {
            initSubscribedItems.addAll(addTopics);
            initSubscribedItems.removeAll(removeTopics);
            // New sets, not clear(): the manager keeps the submitted ones for its pending request
            // and its result callback.
            addTopics = new HashSet<>();
            removeTopics = new HashSet<>();
        }
    }

    /**
     * Builds the rows and the initial sets. It reads shouldCheckBeforeSubmit, so it must run after
     * the arguments are read.
     */
    private void initData(@NonNull Context context, MessageSubscribeManager manager) {
        Resources resources = context.getResources();
        listViewItems = new ArrayList<>();

        // News part
        listViewItems.add(ListViewItem.createCategory(resources.getString(R.string.push_topic_setting_category_news)));
        // Only this list is shown, under the single News header added above.
        List<Topic> newsTopics = manager.getTopicList(1);
        for (Topic topic : newsTopics) {
            if (topic.shouldUiShowSubscribed()) {
                initSubscribedItems.add(topic);
            }
            ListViewItem topicItem = ListViewItem.createNewsItem(topic, context);
            listViewItems.add(topicItem);
        }

        // Without the check, every listed topic starts in exactly one pending set. Example: topics
        // A, B and C with only A subscribed give add {A} and remove {B, C}, so stopping with no
        // toggles still sends that whole state.
        if (!shouldCheckBeforeSubmit) {
            for (Topic topic : initSubscribedItems) {
                addTopics.add(topic);
            }

            List<Topic> allTopics = new ArrayList<>();
            allTopics.addAll(manager.getTopicList(1));
            // Topics already in addTopics are skipped so the two sets stay disjoint.
            for (Topic topic : allTopics) {
                if (addTopics.contains(topic)) {
                    continue;
                }
                removeTopics.add(topic);
            }
        }

        // put a Space at the end of list
        listViewItems.add(ListViewItem.createSpace());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be a SettingsActivity. The old title is kept so onDetach
        // can put it back.
        SettingsActivity activity = (SettingsActivity) getActivity();
        originalActionBarTitle = activity.getActionBarTitle();
        activity.setActionBarTitle(R.string.push_topic_setting_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        topicManager = MessageSubscribeManager.getInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean defaults to false here. With no arguments at all, the field keeps its
            // initial true.
            shouldCheckBeforeSubmit = bundle.getBoolean(KEY_SHOULD_CHECK_BEFORE_SUBMIT, false);
            isLaunchFromDialog = bundle.getBoolean(KEY_LAUNCH_FROM_DIALOG, false);
        }

        NewsLog.d(TAG, "should check before submit? " + shouldCheckBeforeSubmit);
        // Must follow the argument read, since the pre-filled sets depend on the flag.
        initData(context, topicManager);

        // The adapter gets the same list object, so isChecked updates made by holders persist
        // across recycling.
        adapter = new TopicSettingAdapter(this, listViewItems);
        View rootView = inflater.inflate(R.layout.fragment_push_topic_setting, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter's strong reference to this fragment; holders only hold it weakly.
        adapter.clear();
        adapter = null;
    }

    @Override
    public void onDetach() {
        // Restores the title saved in onActivityCreated.
        super.onDetach();
        ((SettingsActivity) getActivity()).setActionBarTitle(originalActionBarTitle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whenever the screen stops, not only when it is destroyed, so it can submit several
        // times during the fragment's life.
        requestSubscriptions();
    }

    /*
    Adapter definition
     */
    public static class TopicSettingAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({VIEW_TYPE_CATEGORY, VIEW_TYPE_TOPIC_FIXED, VIEW_TYPE_TOPIC, VIEW_TYPE_DIVIDER, VIEW_TYPE_SPACE})
        public @interface ViewType {}
        /**
         * These values are stored in ListViewItem.type and returned by getItemViewType to pick the
         * layout in onCreateViewHolder.
         */
        public static final int VIEW_TYPE_CATEGORY = 0;
        public static final int VIEW_TYPE_TOPIC_FIXED = 1;
        public static final int VIEW_TYPE_TOPIC = 2;
        public static final int VIEW_TYPE_DIVIDER = 4;
        public static final int VIEW_TYPE_SPACE = 5;

        private List<ListViewItem> listViewItems;
        private PushTopicSettingFragment host;
        private BasicViewHolder dividerViewHolder;

        public TopicSettingAdapter(PushTopicSettingFragment host, @NonNull List<ListViewItem> listViewItems) {
            this.listViewItems = listViewItems;
            this.host = host;
        }

        /**
         * Only the fragment reference is dropped, so holders created after this get a null host.
         */
        public void clear() {
            host = null;
        }

        @Override
        public int getItemCount() {
            return listViewItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            ListViewItem item = listViewItems.get(position);
            return item.type;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ListViewItem item = listViewItems.get(position);
            holder.bind(item);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            Context context = parent.getContext();
            ViewHolder viewHolder;
            switch (viewType) {
                case VIEW_TYPE_CATEGORY:
                    itemView = LayoutInflater.from(context).inflate(R.layout.fujify_preference_category, parent, false);
                    viewHolder = new CategoryViewHolder(itemView);
                    break;
                // Fixed rows use their own layout, and their holder ignores taps and never sets
                // the checkbox.
                case VIEW_TYPE_TOPIC_FIXED:
                    itemView = LayoutInflater.from(context).inflate(R.layout.fujify_preference_checkbox_fixed, parent, false);
                    viewHolder = new TopicViewHolder(itemView, true, host);
                    break;
                case VIEW_TYPE_TOPIC:
                    itemView = LayoutInflater.from(context).inflate(R.layout.fujify_preference_checkbox, parent, false);
                    viewHolder = new TopicViewHolder(itemView, false, host);
                    break;
                case VIEW_TYPE_DIVIDER:
                    // Only one divider holder is ever built. The first request creates a plain
                    // colored View sized to the divider height, and every later divider request
                    // returns that same holder.
                    if (dividerViewHolder == null) {
                        itemView = new View(context);
                        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.fujify_settings_divider));
                        itemView.setLayoutParams(
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        context.getResources().getDimensionPixelSize(R.dimen.push_topic_setting_divider_height))
                        );
                        dividerViewHolder = new BasicViewHolder(itemView);
                    }
                    viewHolder = dividerViewHolder;
                    break;
                // VIEW_TYPE_SPACE and any unlisted value get a blank Space of fixed height, used
                // for the trailing padding row.
                default:
                    itemView = new Space(context);
                    itemView.setLayoutParams(
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    context.getResources().getDimensionPixelSize(R.dimen.push_topic_setting_space_height))
                    );
                    viewHolder = new BasicViewHolder(itemView);
            }

            return viewHolder;
        }
    }

    /*
    ViewHolder definition
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Fills the view from the item. RecyclerView calls this on first display and again
         * whenever the holder is reused for another row.
         */
        public abstract void bind(ListViewItem item);

    }

    public static class CategoryViewHolder extends ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The whole item view is cast, so the category layout must be a TextView at its root.
         */
        @Override
        public void bind(ListViewItem item) {
            ((TextView) this.itemView).setText(item.title);
        }
    }

    /**
     * Holder for rows without data, such as dividers and spaces.
     */
    public static class BasicViewHolder extends ViewHolder {
        public BasicViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListViewItem item) {
            // do nothing
        }
    }

    public static class TopicViewHolder extends ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public TextView title;
        public TextView summary;
        public CheckBox checkBox;

        public boolean isFixed = false;
        public int topicType;
        public Topic topic;
        private ListViewItem item;
        /**
         * Weak so that a holder cached by RecyclerView does not keep the fragment alive. Once the
         * fragment is gone, toggles are no longer recorded.
         */
        public WeakReference<PushTopicSettingFragment> hostRef;

        public TopicViewHolder(View itemView, boolean isFixed, PushTopicSettingFragment host) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            this.isFixed = isFixed;
            this.hostRef = new WeakReference<>(host);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the checked state with the listener detached, so binding a recycled row does not
         * fire onCheckedChanged and record a change the user never made. The listener is
         * reattached for real taps.
         */
        public void setCheckBox(boolean visibility) {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(visibility);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void bind(ListViewItem item) {
            this.item = item;
            topic = item.topic;
            topicType = item.topicType;

            title.setText(item.title);
            // A summary takes the title off vertical center so both lines fit; without one the
            // title is centered. Both branches set the rule because the layout params persist
            // across rebinds.
            if (item.summary != null) {
                summary.setText(item.summary);
                summary.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                summary.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            // setCheckBox is also what attaches the change listener, so fixed rows never report
            // changes.
            if (!isFixed) {
                setCheckBox(item.isChecked);
            }
        }

        /**
         * A tap anywhere on the row toggles the checkbox, which then reports through
         * onCheckedChanged.
         */
        @Override
        public void onClick(View v) {
            if (isFixed) {
                return;
            }

            checkBox.toggle();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (this.isFixed) {
                return;
            }

            // Writes the state back to the shared item so the row shows it again after recycling.
            if (item != null) {
                item.isChecked = isChecked;
            }

            // The fragment may already be collected, and then the change is dropped.
            PushTopicSettingFragment host = hostRef.get();
            if (host == null) {
                return;
            }

            if (topic != null) {
                host.notifyTopicSubscriptionStateChange(topic, checkBox.isChecked());
            }
        }
    }

}
