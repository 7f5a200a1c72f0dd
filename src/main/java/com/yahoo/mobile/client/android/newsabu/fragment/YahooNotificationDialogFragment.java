/*
 * Shows a checkbox list of notification topics, headed by a headline row, with the option buttons
 * from the base dialog below it. Checkbox changes are only staged: the headline choice goes into a
 * field and topic changes go into the subscribe and unsubscribe lists. Rows read these back
 * through isPendingChecked, so recycled rows keep the staged state. Tapping the option at index 1
 * sends the staged lists and flags to MessageSubscribeManager and logs them. Every option then
 * goes through the base click handling, which reports it and dismisses the dialog when a listener
 * is attached.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.notification.MessageSubscribeManager;
import com.yahoo.mobile.client.android.newsabu.notification.Topic;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class YahooNotificationDialogFragment extends YahooDialogFragment {

  /**
   * These use the same strings as the base class keys, so the bundle is laid out the same way the
   * base factories lay it out.
   */
  private static final String KEY_DIALOG_ID = "req_id";
  private static final String KEY_TITLE = "title";
  private static final String KEY_OPTIONS = "options";

  private static final float TITLE_LINE_SPACING_MUL = 1.5f;
  private static final float TITLE_LINE_SPACING_ADD = 0f;

  /**
   * Row 0 is the headline checkbox, so topic i is at adapter row i + 1. For example, the topic at
   * index 2 is row 3.
   */
  private static final int TOPIC_OFFSET = 1;

  private static final String TAG = "YahooNotificationDialogFragment";

  /**
   * Kept as fields because the adapter measures title and optionContainer, and resizes
   * recyclerView, when its first row is created.
   */
  private TextView title;
  private ViewGroup optionContainer;
  private RecyclerView recyclerView;
  /**
   * Has the same order as the adapter's copy, so a row position minus TOPIC_OFFSET gives the same
   * topic in both.
   */
  private List<Topic> topicItems;

  /**
   * Staged topic changes, applied only when the option at index 1 is clicked. handleSubscription
   * removes a topic from one list before adding it to the other.
   */
  private List<Topic> subscribeList = new ArrayList<>();
  private List<Topic> unSubscribeList = new ArrayList<>();

  /**
   * Seeded from the manager in onCreateView. The headline flag is changed by row 0 and read back
   * when row 0 is bound. Both flags are written back on the index-1 option.
   */
  private boolean isHeadlineSubscribed;
  private boolean isDigestTopicSubscribed;

  /**
   * Stores no image, message or cover, because this dialog's view has only a title, options and
   * the topic list.
   */
  public static YahooNotificationDialogFragment getInstance(int reqId,
                                                            @Nullable String title,
                                                            @Nullable List<String> options) {
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_DIALOG_ID, reqId);
    bundle.putString(KEY_TITLE, title);

    if (options instanceof ArrayList) {
      bundle.putStringArrayList(KEY_OPTIONS, (ArrayList<String>) options);
    } else if (options != null) {
      bundle.putStringArrayList(KEY_OPTIONS, new ArrayList<>(options));
    }
    YahooNotificationDialogFragment fragment = new YahooNotificationDialogFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Uses the checkbox layout instead of calling the base onCreateView, so only the title, option
    // and list views are set up here.
    View rootView = inflater.inflate(R.layout.fragment_yahoo_checkbox_dialog, container, false);

    title = rootView.findViewById(R.id.title);
    optionContainer = rootView.findViewById(R.id.optionContainer);

    Bundle bundle = getArguments();
    String titleText = null;
    List<String> options = null;

    if (bundle != null) {
      dialogId = bundle.getInt(KEY_DIALOG_ID);
      titleText = bundle.getString(KEY_TITLE);
      options = bundle.getStringArrayList(KEY_OPTIONS);
    }

    if (StringUtils.isEmpty(titleText)) {
      title.setVisibility(View.GONE);
    } else {
      title.setText(titleText);
      title.setLineSpacing(TITLE_LINE_SPACING_ADD, TITLE_LINE_SPACING_MUL);
    }

    if (options == null || options.isEmpty()) {
      optionContainer.setVisibility(View.GONE);
    } else {
      int optionCount = options.size();
      for (int i = 0; i < optionCount; i++) {
        optionContainer.addView(createOptionView(i, options.get(i)));
      }
    }

    // Initialize topic items
    topicItems = getTopicList();
    // The adapter copies this list and handleClickEvent indexes topicItems. Both keep the
    // manager's order.
    CheckboxAdapter adapter = new CheckboxAdapter(topicItems);
    recyclerView = rootView.findViewById(R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setAdapter(adapter);

    // Rows are bound during a later layout pass, so row 0 reads this seeded value.
    isHeadlineSubscribed = MessageSubscribeManager.getInstance().isHeadlineTopicSubscribed();
    isDigestTopicSubscribed = MessageSubscribeManager.getInstance().isDigestTopicSubscribed();

    return rootView;
  }

  @Override
  public TextView createOptionView(int position, String text) {
    Context context = getContext();
    Resources res = context.getResources();
    int lrPadding = res.getDimensionPixelSize(R.dimen.yahoo_checkbox_dialog_option_padding_horizontal);
    int vPadding = res.getDimensionPixelSize(R.dimen.yahoo_dialog_option_padding_vertical);
    int textSize = res.getDimensionPixelSize(R.dimen.yahoo_dialog_option);
    int textColor = ContextCompat.getColor(context, R.color.yahoo_dialog_option);

    AppCompatTextView optionView = new AppCompatTextView(context);
    optionView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    optionView.setPadding(lrPadding, vPadding, lrPadding, vPadding);
    optionView.setText(text);
    optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    optionView.setTextColor(textColor);
    optionView.setBackgroundResource(R.drawable.bg_yahoo_dialog_option);

    optionView.setTag(R.id.position, position);
    optionView.setOnClickListener(this);
    return optionView;
  }

  /**
   * Copies the manager's list so that a null result becomes an empty list. The adapter then shows
   * only the headline row.
   */
  public ArrayList<Topic> getTopicList() {
    ArrayList<Topic> refreshList = new ArrayList<>();
    List<Topic> topicList = MessageSubscribeManager.getInstance().getTopicList(1);
    if (topicList != null) {
      refreshList.addAll(topicList);
    }
    return refreshList;
  }

  @Override
  public void onClick(View view) {
    // Reads the position tag set in createOptionView.
    int position = (Integer) view.getTag(R.id.position);
    // Only the option at index 1 commits the staged changes. Empty lists are skipped so no manager
    // call is made for them. Other options go straight to the base handling.
    if (position == 1) {
      if (subscribeList.size() > 0) {
        MessageSubscribeManager.getInstance().subscribeTopic(subscribeList, true, null);
      }
      if (unSubscribeList.size() > 0) {
        MessageSubscribeManager.getInstance().unSubscribeTopic(unSubscribeList, true, null);
      }

      // The flags are written whether or not they changed.
      MessageSubscribeManager.getInstance().setHeadlineTopicSubscription(isHeadlineSubscribed);
      MessageSubscribeManager.getInstance().setDigestTopicSubscription(isDigestTopicSubscribed);
      dumpSubscribeInfo();
    }
    // The base handling then reports the option and dismisses the dialog when a listener is
    // attached.
    super.onClick(view);
  }

  /**
   * Logs the committed state. Topic names need a context, so without one only the sizes and flags
   * are logged.
   */
  private void dumpSubscribeInfo() {
    Context context = getContext();
    NewsLog.i(TAG, new
        StringBuilder("isHeadlineSubscribe: ").append(isHeadlineSubscribed)
        .append("isDigestTopicSubscribed: ").append(isDigestTopicSubscribed).toString());
    NewsLog.i(TAG, "subscribeList size: " + subscribeList.size());
    for (Topic topic : subscribeList) {
      if (context != null) {
        NewsLog.i(TAG, new StringBuilder("subscribe: ").append(topic.getName(context)).toString());
      }
    }

    NewsLog.i(TAG, "==================== ");
    NewsLog.i(TAG, "unSubscribeList size: " + unSubscribeList.size());
    for (Topic topic : unSubscribeList) {
      if (context != null) {
        NewsLog.i(TAG, new StringBuilder("unSubscribe: ").append(topic.getName(context)).toString());
      }
    }
    NewsLog.i(TAG, "==================== ");
  }


  public class CheckboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Makes the list's height fit happen once, when the first row is created.
     */
    private boolean needSetHeight = true;
    public ArrayList<Topic> list;

    public CheckboxAdapter(List<Topic> topicList) {
      list = new ArrayList<>(topicList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fujify_preference_checkbox, parent, false);
      if (needSetHeight) {
        setRecycleViewHeight(view);
      }
      return new CheckboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Row 0 is the headline and is bound to the staged flag. Later rows map to the topic at
      // position - TOPIC_OFFSET. Each checkbox is tagged with its adapter position so
      // handleClickEvent can find its topic.
      if (holder instanceof CheckboxViewHolder) {
        CheckboxViewHolder checkboxViewHolder = (CheckboxViewHolder) holder;
        if (position == 0) {
          checkboxViewHolder.setIndex(0);
          checkboxViewHolder.setTitle(getString(R.string.settings_push_notification_headline));
          checkboxViewHolder.setCheckBox(isHeadlineSubscribed);
        } else if (position == TOPIC_OFFSET) {
          checkboxViewHolder.setIndex(TOPIC_OFFSET);
          checkboxViewHolder.setTitle(list.get(position - TOPIC_OFFSET).getName(getContext()));
          checkboxViewHolder.setCheckBox(isPendingChecked(list.get(position - TOPIC_OFFSET)));
        } else {
          checkboxViewHolder.setIndex(position);
          checkboxViewHolder.setTitle(list.get(position - TOPIC_OFFSET).getName(getContext()));
          checkboxViewHolder.setCheckBox(isPendingChecked(list.get(position - TOPIC_OFFSET)));
        }
      }
    }

    /**
     * Staged choices override the stored subscription, so a rebound row shows the pending change.
     * A topic in neither list falls back to isSubscribed.
     */
    private boolean isPendingChecked(Topic topic) {
      if (subscribeList.contains(topic)) {
        return true;
      }
      if (unSubscribeList.contains(topic)) {
        return false;
      }
      return topic.isSubscribed();
    }

    @Override
    public int getItemCount() {
      // One extra row for the headline, so with no topics the count is 1.
      return list.size() + TOPIC_OFFSET;
    }

    /**
     * Sizes the list to hold every row, capped so that the list, title and options fit in 80% of
     * the screen height. Example: with 64 px rows, a 2000 px screen, a 100 px title and 200 px
     * options, the cap is 1600 - 300 = 1300. Ten rows give 640, which is under the cap and is used
     * as is. Thirty rows give 1920, which is capped to 1300. Every row is assumed to be as tall as
     * the first one.
     */
    public void setRecycleViewHeight(View itemView) {
      if (!needSetHeight) {
        return;
      }

      itemView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      optionContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      title.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
      int maxHeight = (int) (DisplayUtils.getDisplayHeightPixels(getContext()) * 0.8f
          - title.getMeasuredHeight() - optionContainer.getMeasuredHeight());
      int itemCount = list.size() + TOPIC_OFFSET;

      if (itemView.getMeasuredHeight() * itemCount > maxHeight) {
        params.height = maxHeight;
      } else {
        params.height = itemView.getMeasuredHeight() * itemCount;
      }
      recyclerView.setLayoutParams(params);
      // Cleared so that rows created later don't resize the list again.
      needSetHeight = false;
    }
  }

  /**
   * A row tap toggles its checkbox, and each check change caused by the user is staged through
   * handleClickEvent.
   */
  public class CheckboxViewHolder extends RecyclerView.ViewHolder implements
      View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public TextView vTitle;
    public CheckBox checkBox;
    public View itemView;

    public CheckboxViewHolder(final View view) {
      super(view);
      vTitle = view.findViewById(R.id.title);
      checkBox = view.findViewById(R.id.checkBox);
      itemView = view;
      itemView.setOnClickListener(this);
      checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
      // Toggling fires onCheckedChanged, so a row tap and a direct tap on the box take the same
      // path.
      checkBox.toggle();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
      // Runs only for user changes, because setCheckBox removes this listener while a row is
      // bound.
      handleClickEvent(itemView);
    }

    /**
     * Moves the topic between the staging lists. It is removed from the opposite list, then added
     * to the list that matches the new state.
     */
    private void handleSubscription(Topic topic) {
      if (checkBox.isChecked()) {
        unSubscribeList.remove(topic);
        subscribeList.add(topic);
      } else {
        subscribeList.remove(topic);
        unSubscribeList.add(topic);
      }
    }

    private void handleClickEvent(View view) {
      int position = (int) checkBox.getTag(R.id.position);
      // Row 0 only stages the headline flag. Any other row stages its topic from topicItems at
      // position - TOPIC_OFFSET, so row 3 gives the topic at index 2.
      if (position == 0) {
        isHeadlineSubscribed = checkBox.isChecked();
      } else if (position == TOPIC_OFFSET) {
        handleSubscription(topicItems.get(position - TOPIC_OFFSET));
      } else {
        handleSubscription(topicItems.get(position - TOPIC_OFFSET));
      }
    }

    public void setTitle(String title) {
      vTitle.setText(title);
    }

    public void setIndex(int position) {
      checkBox.setTag(R.id.position, position);
    }

    public boolean isChecked() {
      return checkBox.isChecked();
    }

    /**
     * The listener is removed around setChecked so that binding a recycled row does not stage a
     * change.
     */
    public void setCheckBox(boolean isChecked) {
      checkBox.setOnCheckedChangeListener(null);
      checkBox.setChecked(isChecked);
      checkBox.setOnCheckedChangeListener(this);
    }
  }
}
