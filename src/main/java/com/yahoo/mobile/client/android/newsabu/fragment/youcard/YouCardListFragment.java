/*
 * Shows a two-column staggered grid of card stack items under a header, pages more items in as the
 * user scrolls, and keeps per-card like and save state for logged-in users. Fetches go out through
 * the stream controller, and the results come back as local broadcasts that InnerBroadcastReceiver
 * hands to onCardStackListSuccess or onCardStackListFailure. Each scroll event runs loadMore and
 * then loadLikeAndSave. loadLikeAndSave asks for like and bookmark state for a window of up to ten
 * adapter positions. The callback classes write those answers into the adapter's maps and repaint
 * only the visible holders that match. The adapter maps adapter positions to list indices through
 * dataOffset, which accounts for an optional category row at position 1.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.youcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.activity.YouCardActivity;
import com.yahoo.mobile.client.android.newsabu.activity.YouCardListActivity;
import com.yahoo.mobile.client.android.newsabu.fragment.SingleChoiceDialogFragment;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStackList;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.CardStackListItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.youcard.HeaderView;
import com.yahoo.mobile.common.callbacktask.Callback;
import com.yahoo.mobile.common.callbacktask.Result;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.LikeHelper;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment acts as the header's listener and as the click listener for the go-top button, and
 * it owns the adapter that the nested view holders reach back through with adapter.host.
 */
public class YouCardListFragment extends Fragment implements HeaderView.Listener, View.OnClickListener {

  public static final String TAG = "YouCardListFragment";
  public static final String CARD_STACK_LIST_START = "CARD_STACK_LIST_START";
  public static final String CARD_STACK_LIST_TAGS = "CARD_STACK_LIST_TAGS";
  public static final String CARD_STACK_LIST_ORDER_BY_KEY = "CARD_STACK_LIST_ORDER_BY_KEY";
  public static final String ORDER_BY_KEY_CREATE_TIME = "create_time";
  public static final String ORDER_BY_KEY_RELEVANCE = "relevance";
  public static final String YOUCARDLIST_TYPE = "YOUCARDLIST_TYPE";
  public static final int YOUCARDLIST_TYPE_CATEGORY = 0;
  public static final int YOUCARDLIST_TYPE_MORE_RELATED = 1;
  /**
   * Number of adapter positions scanned per like/save state request in loadLikeAndSave, and the
   * step used when widening that window backwards.
   */
  private static final int FETCH_NUM = 10;
  private static final int GRID_NUM = 2;
  /**
   * Spacing handed to SpacesItemDecoration; those offsets are in pixels.
   */
  private static final int GRID_SPACE = 30;
  /**
   * UPDATE_ITEM_VIEW_LIKE and UPDATE_ITEM_VIEW_SAVE select which holder refresh notifyUpdateView
   * performs once it finds the matching visible item.
   */
  private static final int UPDATE_ITEM_VIEW_LIKE = 1;
  private static final int UPDATE_ITEM_VIEW_SAVE = 2;
  private BookmarkStateCallback bookmarkStateCallback;
  /**
   * Queue of cards waiting for a bookmark-state query; loadLikeAndSave and
   * refreshYouCardLikeAndSave add to it, and updateSaveState empties it as each result is applied.
   */
  private List<Content> contents;
  private HeaderView headerView;
  private InnerBroadcastReceiver innerBroadcastReceiver;
  private StaggeredGridLayoutManager layoutManager;
  private OnVerticalScrollListener onVerticalScrollListener;
  private RecyclerView recyclerView;
  private YouCardListAdapter recyclerViewAdapter;
  private YouCardListLikeStateCallback youCardListLikeSateCallback;
  /**
   * Login state captured in onCreateView; gotoResetLikeAndSave uses it to detect a logged-out to
   * logged-in change and then sets it to true so the reset happens once.
   */
  private boolean initIsLogIn;

  private ImageButton goTopButton;

  /**
   * Packs the paging start, tag filter, sort key and list type into the arguments that
   * initYouCardListAdapter reads back when the view is created.
   */
  public static YouCardListFragment getInstance(int start, String tags, String orderByKey, int type) {
    YouCardListFragment fragment = new YouCardListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(CARD_STACK_LIST_START, start);
    bundle.putString(CARD_STACK_LIST_TAGS, tags);
    bundle.putString(CARD_STACK_LIST_ORDER_BY_KEY, orderByKey);
    bundle.putInt(YOUCARDLIST_TYPE, type);
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Passes the whole pending contents queue to the bookmark processor; bookmarkStateCallback later
   * delivers the answer to updateSaveState.
   */
  private void fetchBookmarkState() {
    if (!isUserLoggedIn()) {
      return;
    }
    BookmarksProcessor.fillBookmarkState(this.getContext(), contents, bookmarkStateCallback);
  }

  /**
   * Fires a request and returns at once; the outcome arrives as a SUCCESS or FAILURE local
   * broadcast picked up by InnerBroadcastReceiver.
   */
  private void fetchCardStackList(int start, String tags, boolean needResize, String orderByKey) {
    StreamController streamController = StreamControllerFactory.getStreamController();
    streamController.fetchCardNewsList(start, tags, needResize, orderByKey);
  }

  /**
   * The map goes from card id to the like count known from the list data; the answer arrives in
   * youCardListLikeSateCallback.
   */
  private void fetchLikeState(Map<String, Integer> cardstackMap) {
    if (!isUserLoggedIn()) {
      return;
    }
    LikeHelper.fetchCardStackListLikeState(cardstackMap, youCardListLikeSateCallback);
  }

  /**
   * Expects a non-empty array, because it starts from element 0; getVisiblePosition and loadMore
   * size it by the span count, which is GRID_NUM.
   */
  private int getGridMaxPosition(int[] positions) {
    int max = positions[0];
    for (int position : positions) {
      if (position > max) {
        max = position;
      }
    }
    return max;
  }

  private int getGridMinPosition(int[] positions) {
    int min = positions[0];
    for (int position : positions) {
      if (position < min) {
        min = position;
      }
    }
    return min;
  }

  /**
   * Returns the lowest first-visible position or the highest last-visible position across all
   * spans, so the range covers both columns. For example, first-visible [4, 3] gives 3 and
   * last-visible [10, 11] gives 11. Returns -1 for any other layout manager.
   */
  private int getVisiblePosition(boolean first) {
    int position = -1;

    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] positions;
      StaggeredGridLayoutManager currentLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      positions = new int[currentLayoutManager.getSpanCount()];
      if (first) {
        currentLayoutManager.findFirstVisibleItemPositions(positions);
        position = getGridMinPosition(positions);
      } else {
        currentLayoutManager.findLastVisibleItemPositions(positions);
        position = getGridMaxPosition(positions);
      }
    }

    return position;
  }

  /**
   * Acts only when the view was created while logged out and the user is now logged in. Setting
   * both offsets back to -1 makes the next loadLikeAndSave treat no position as loaded, so state
   * gets requested again from the visible area.
   */
  private void gotoResetLikeAndSave() {
    boolean isLogIn = isUserLoggedIn();
    if (initIsLogIn) {
      return;
    }
    if (!isLogIn) {
      return;
    }
    // The offsets are reset only when a window starting after position 0 has already been
    // recorded.
    if (recyclerViewAdapter.getStateFirstOffset() > 0) {
      recyclerViewAdapter.setStateFirstOffset(-1);
      recyclerViewAdapter.setStateLastOffset(-1);
    }
    initIsLogIn = true;
  }

  /**
   * Runs the fade-out only when the button is visible; the listener sets it to GONE once the
   * animation ends, so it stays on screen while it fades.
   */
  private void hideGoTopButton() {
    if (goTopButton.getVisibility() == View.VISIBLE) {
      goTopButton.clearAnimation();
      Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
      goTopButton.startAnimation(animation);
      animation.setAnimationListener(
        new android.view.animation.Animation.AnimationListener() {
          public void onAnimationEnd(android.view.animation.Animation animation) {
            goTopButton.setVisibility(View.GONE);
          }

          public void onAnimationRepeat(android.view.animation.Animation animation) {
          }

          public void onAnimationStart(android.view.animation.Animation animation) {
          }
        });
    }
  }

  /**
   * Starts the first page with the values that initYouCardListAdapter stored in the adapter.
   */
  private void initFetchCardStackList() {
    int start = recyclerViewAdapter.getStart();
    String tags = recyclerViewAdapter.getTags();
    String orderByKey = recyclerViewAdapter.getOrderByKey();
    boolean needResize = recyclerViewAdapter.getNeedResize();
    fetchCardStackList(start, tags, needResize, orderByKey);
  }

  /**
   * The defaults apply when no arguments were set. Any type other than YOUCARDLIST_TYPE_CATEGORY
   * hides the category row, and the adapter then uses dataOffset 0. For the category type the
   * trimmed tags double as the title, so setCategory preselects the category whose text equals the
   * tag, or index 0 if none matches.
   */
  private void initYouCardListAdapter(Bundle bundle) {
    int start = 0;
    int type = 0;
    String tags = "";
    String orderByKey = "create_time";
    if (bundle != null) {
      start = bundle.getInt(CARD_STACK_LIST_START, 0);
      orderByKey = bundle.getString(CARD_STACK_LIST_ORDER_BY_KEY, "create_time");
      type = bundle.getInt(YOUCARDLIST_TYPE, 0);
      tags = bundle.getString(CARD_STACK_LIST_TAGS, "");
      tags = tags.trim();
    }
    int itemVisibility = View.VISIBLE;
    if (type != YOUCARDLIST_TYPE_CATEGORY) {
      itemVisibility = View.GONE;
    }
    recyclerViewAdapter = new YouCardListAdapter(this, itemVisibility);
    recyclerViewAdapter.setStart(start);
    recyclerViewAdapter.setTags(tags);
    recyclerViewAdapter.setOrderByKey(orderByKey);
    recyclerViewAdapter.setNeedResize(true);
    String titleText = tags;
    if (type != YOUCARDLIST_TYPE_CATEGORY) {
      titleText = getString(R.string.latest);
    }
    recyclerViewAdapter.setCategory(titleText);
  }

  private boolean isUserLoggedIn() {
    return HomerunAccountManager.getInstance().isUserLoggedIn();
  }

  /**
   * Keeps stateFirstOffset and stateLastOffset as the span of adapter positions whose state was
   * already requested, with -1 meaning none, and only asks for more once the visible range leaves
   * that span. Example: with no span yet and positions 0 to 5 visible, it scans 0 to 9 and records
   * (0, 9). Later, 4 to 9 visible returns early. Then 5 to 11 visible triggers a forward scan of
   * 10 to 19, because 11 + 6 is at least 9.
   */
  private void loadLikeAndSave() {
    if (!isUserLoggedIn()) {
      return;
    }
    int firstVisiblePosition = getVisiblePosition(true);
    int lastVisiblePosition = getVisiblePosition(false);

    if (firstVisiblePosition < 0 || lastVisiblePosition < 0) {
      return;
    }

    int firstVisible = recyclerViewAdapter.getStateFirstOffset();
    int lastVisible = recyclerViewAdapter.getStateLastOffset();
    // The whole visible range has already been covered, so nothing is requested.
    if (firstVisiblePosition >= firstVisible && lastVisiblePosition <= lastVisible) {
      return;
    }

    int firstPosition;
    // Near the recorded end, or with nothing recorded, it extends forward from the next unloaded
    // position. Near the recorded start it steps back FETCH_NUM positions, clamped at 0. Anything
    // in between returns without a request.
    if (lastVisiblePosition + recyclerViewAdapter.VISIBLE_THRESHOLD >= lastVisible) {
      if (lastVisible >= 0) {
        firstPosition = lastVisible + 1;
      } else {
        if (firstVisiblePosition < FETCH_NUM) {
          firstPosition = 0;
        } else {
          firstPosition = firstVisiblePosition;
        }
      }
    } else if (firstVisiblePosition - recyclerViewAdapter.VISIBLE_THRESHOLD <= firstVisible) {
      if (firstVisible >= 0) {
        if (firstVisible < FETCH_NUM) {
          firstPosition = 0;
        } else {
          firstPosition = firstVisible - FETCH_NUM;
        }
      } else {
        if (firstVisiblePosition < FETCH_NUM) {
          firstPosition = 0;
        } else {
          firstPosition = firstVisiblePosition;
        }
      }
    } else {
      return;
    }

    int lastPosition = firstPosition + FETCH_NUM;

    HashMap<String, Integer> cardstackMap = new HashMap<String, Integer>();
    int tempLastPosition = 0;
    boolean isLikeLoading = false;
    boolean isSaveLoading = false;
    try {
      CardStackListItem mItem;
      // Null items, such as the category row at position 1 or positions past the list end, are
      // skipped. lastPosition ends up as the last position that held an item, so the recorded span
      // does not run past real data.
      for (int No = firstPosition; No < lastPosition; No++) {
        mItem = recyclerViewAdapter.getItem(No);
        if (mItem == null) {
          continue;
        }
        tempLastPosition = No;

        String mId = mItem.getId();
        if (!StringUtils.isEmpty(mId)) {
          // Cards with an empty id are left out of both the like map and the bookmark queue.
          cardstackMap.put(mId, mItem.getLiked());
          contents.add(new Content(mId, "", "cardnews", ""));
        }
      }
      lastPosition = tempLastPosition;

      if (cardstackMap.size() > 0) {
        fetchLikeState(cardstackMap);
        isLikeLoading = true;
      }

      if (contents.size() > 0) {
        fetchBookmarkState();
        isSaveLoading = true;
      }
    } catch (Exception e) {
      NewsLog.d(TAG, String.format("loadLikeAndSave err:%1$s", e.getMessage()));
    }
    if (isLikeLoading || isSaveLoading) {
      recyclerViewAdapter.updateStateOffset(firstPosition, lastPosition);
    }
  }

  /**
   * Load next list if reach the end
   */
  private void loadMore() {
    // Fires a page request when no fetch is in flight and the last visible position lies within
    // VISIBLE_THRESHOLD of the end. Example: 20 items with last visible 14 gives 20 <= 14 + 6, so
    // it fetches. It sets isLoading and appends the loading row first; InnerBroadcastReceiver
    // clears isLoading when the answer arrives.
    int start = recyclerViewAdapter.getStart();
    int itemCount = recyclerViewAdapter.getItemCount();
    String tags = recyclerViewAdapter.getTags();
    boolean needResize = recyclerViewAdapter.getNeedResize();
    String orderByKey = recyclerViewAdapter.getOrderByKey();
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    int lastVisibleItemPosition;
    if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] positions;
      StaggeredGridLayoutManager currentLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      positions = new int[currentLayoutManager.getSpanCount()];
      currentLayoutManager.findLastVisibleItemPositions(positions);
      lastVisibleItemPosition = getGridMaxPosition(positions);
    } else {
      NewsLog.d(TAG, "loadMore err: instanceof LayoutManager.");
      throw new RuntimeException("Unsupported LayoutManager used.");
    }
    if (!recyclerViewAdapter.getIsLoading()
      && itemCount <= (lastVisibleItemPosition + YouCardListAdapter.VISIBLE_THRESHOLD)) {
      recyclerViewAdapter.setIsLoading(true);
      recyclerViewAdapter.prepareLoadMore(true);
      fetchCardStackList(start, tags, needResize, orderByKey);
    }
  }

  // return bool must not login status
  private boolean notifyBookmarkStateChanged(String targetId, boolean triggerAdd) {
    if (startLogin()) {
      return false;
    }
    Yi13nUtils.logClickActionBar("save", false);
    StreamController streamController = StreamControllerFactory.getStreamController();
    if (triggerAdd) {
      streamController.addBookmark(targetId, "cardnews");
    } else {
      streamController.removeBookmark(targetId);
    }
    return true;
  }

  /**
   * Only a holder that is currently laid out at that position is repainted; cards off screen pick
   * up the adapter's stored state when they are next bound.
   */
  private void notifyUpdateLikeView(String targetId, int position) {
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (holder == null) {
      return;
    }
    LikeInfo likeInfo;
    if (holder instanceof YouCardListFragment.ItemViewHolder) {
      YouCardListFragment.ItemViewHolder itemViewHolder = (YouCardListFragment.ItemViewHolder) holder;
      likeInfo = recyclerViewAdapter.getLikeState(targetId);
      itemViewHolder.initLikeState(likeInfo.getIsLike(), likeInfo.getCount());
    } else if (holder instanceof YouCardListFragment.HeaderViewHolder) {
      YouCardListFragment.HeaderViewHolder itemViewHolder = (YouCardListFragment.HeaderViewHolder) holder;
      likeInfo = recyclerViewAdapter.getLikeState(targetId);
      itemViewHolder.initLikeState(likeInfo.getIsLike(), likeInfo.getCount());
    }
  }

  private void notifyUpdateSaveView(String targetId, int position) {
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (holder == null) {
      return;
    }
    if (holder instanceof YouCardListFragment.ItemViewHolder) {
      YouCardListFragment.ItemViewHolder itemViewHolder = (YouCardListFragment.ItemViewHolder) holder;
      int state = recyclerViewAdapter.getSaveState(targetId);
      itemViewHolder.initSaveState(state);
    }
  }

  /**
   * Walks the visible positions in order and refreshes only the first card whose id matches, then
   * stops. Exceptions from the lookup or the refresh are logged, not rethrown.
   */
  private void notifyUpdateView(String targetId, int type) {
    int firstVisiblePartPosition = getVisiblePosition(true);
    int lastVisiblePartPosition = getVisiblePosition(false);

    if (firstVisiblePartPosition < 0 || lastVisiblePartPosition < 0) {
      return;
    }
    CardStackListItem item;
    try {
      while (firstVisiblePartPosition <= lastVisiblePartPosition) {
        item = recyclerViewAdapter.getItem(firstVisiblePartPosition);
        if (item != null) {
          String itemId = item.getId();
          if (itemId.equals(targetId)) {
            switch (type) {
              case UPDATE_ITEM_VIEW_LIKE:
                notifyUpdateLikeView(targetId, firstVisiblePartPosition);
                break;
              case UPDATE_ITEM_VIEW_SAVE:
                notifyUpdateSaveView(targetId, firstVisiblePartPosition);
                break;
              default:
                break;
            }
            break;
          }
        }
        firstVisiblePartPosition += 1;
      }
    } catch (Exception ex) {
      NewsLog.d(TAG, "notifyUpdateView,Unknown type:" + ex.getMessage());
    }
  }

  /**
   * Removes the loading row and shows an error toast; needFetchCardStackList stays unchanged, so a
   * later scroll can request the same page again.
   */
  private void onCardStackListFailure() {
    recyclerViewAdapter.prepareLoadMore(false);
    Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_SHORT).show();
  }

  private void onCardStackListSuccess(CardStackList cardStackList) {
    // Always clear the loading item on success
    this.recyclerViewAdapter.prepareLoadMore(false);

    if (cardStackList == null) {
      return;
    }

    // An empty page ends paging for this list, and onVerticalScrolled stops calling loadMore.
    int itemCount = cardStackList.getCount();
    if (itemCount == 0) {
      // No more items in this list
      this.recyclerViewAdapter.setNeedFetchCardStackList(false);
      return;
    }

    // The next start is taken from the returned list, not from the adapter. Example: start 20 with
    // 10 cards gives a next start of 30. Each card is appended and announced as an inserted row.
    int start = cardStackList.getStart();
    for (int i = 0; i < itemCount; i++) {
      CardStackListItem cardStackListItem = cardStackList.getCard(i);
      this.recyclerViewAdapter.addCardStackListItem(true,
        cardStackListItem);
    }
    recyclerViewAdapter.setStart(start + itemCount);
  }

  private void sendUpdateLikeState(LikeHelper.LikeState likeState, boolean isLike) {
    LikeHelper.sendLikeRequest(likeState, isLike, null);
  }

  /**
   * Becomes visible at once and then fades in; the check stops an already visible button from
   * restarting the animation.
   */
  private void showGoTopButton() {
    if (goTopButton.getVisibility() != View.VISIBLE) {
      goTopButton.clearAnimation();
      goTopButton.setVisibility(View.VISIBLE);
      android.view.animation.Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
      goTopButton.startAnimation(animation);
    }
  }

  /**
   * A true result means the sign-in screen was opened, and callers treat that as the user not
   * being logged in yet.
   */
  private boolean startLogin() {
    return HomerunAccountManager.getInstance().openSignInScreen();
  }

  /**
   * Stores the state in the adapter first, so that the visible-holder refresh reads the new
   * values.
   */
  private void updateLikeState(LikeHelper.LikeState likeState) {
    recyclerViewAdapter.setLikeState(likeState);
    notifyUpdateView(likeState.targetId, UPDATE_ITEM_VIEW_LIKE);
  }

  private void updateLikeStateMap(Map<String, LikeHelper.LikeState> likeMap) {
    if (likeMap == null) {
      return;
    }
    for (LikeHelper.LikeState likeState : likeMap.values()) {
      updateLikeState(likeState);
    }
  }

  /**
   * Uses the cached like state when there is one. Otherwise it fetches the state and sends the
   * like request only if that fetch succeeds, so a failed fetch drops the toggle without notice.
   * triggerAdd is the new liked value.
   */
  public void notifyUpdateLikeState(final String targetId, final boolean triggerAdd) {
    LikeHelper.LikeState likeState = LikeHelper.getYouCardLikeStateFromCache(targetId);
    if (likeState == null) {
      LikeHelper.fetchYouCardLikeState(targetId, new Callback<LikeHelper.LikeState>() {
        @Override
        public void onResult(Result<LikeHelper.LikeState> result) {
          if (result.isSuccess()) {
            sendUpdateLikeState(result.getData(), triggerAdd);
          }
        }
      });
    } else {
      sendUpdateLikeState(likeState, triggerAdd);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 56 && intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        String uuid = bundle.getString("KEY_UUID");
        if (!StringUtils.isEmpty(uuid)) {
          refreshYouCardLikeAndSave(uuid);
        }
      }
    }
  }

  @Override
  public void onBackButtonClicked() {
    // IllegalStateException from the back press is logged and ignored.
    try {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.onBackPressed();
      }
    } catch (IllegalStateException ex) {
      ex.printStackTrace();
      NewsLog.d(TAG, "onBackButton err:" + ex.getMessage());
    }
  }

  @Override
  public void onClick(View view) {
    // Scrolls straight to the top without smooth scrolling, then gives gotoResetLikeAndSave its
    // chance to reset the loaded-state span.
    final int goto_top_button_id = goTopButton.getId();
    if (view.getId() == goto_top_button_id) {
      hideGoTopButton();
      layoutManager.scrollToPositionWithOffset(0, 0);
      gotoResetLikeAndSave();
    }
  }

  /**
   * Any pending like request for this card is synced to the cache before the detail screen opens.
   * The clicked id is stored so that refreshYouCardLikeAndSave accepts results only for this card,
   * and the screen is opened only when the host is YouCardListActivity.
   */
  public void onClickYouCard(String targetId) {
    syncLatestLikeRequest(targetId);

    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (activity instanceof YouCardListActivity) {
      recyclerViewAdapter.setClickTargetId(targetId);
      startYouCardActivity(targetId);
    }
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {
    // The views are built in code inside the inflated container: the header is pinned to the top,
    // the grid fills the space below it, and the go-top button sits at the bottom right. Generated
    // ids let the grid use the RelativeLayout BELOW rule against the header and let onClick
    // recognise the button.
    View view = inflater.inflate(R.layout.fragment_youcardlist, container, false);

    Context context = container.getContext();

    goTopButton = new ImageButton(context);
    goTopButton.setBackground(context.getResources()
      .getDrawable(R.drawable.icn_goto_top));
    goTopButton.setId(View.generateViewId());
    goTopButton.setOnClickListener(this);

    recyclerView = new RecyclerView(context);
    recyclerView.setId(View.generateViewId());
    headerView = new HeaderView(context);
    headerView.setId(View.generateViewId());
    headerView.setListener(this);
    RelativeLayout.LayoutParams headerLayoutParams;
    RelativeLayout relativeLayout = view.findViewById(R.id.container);
    headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
    relativeLayout.addView(headerView, headerLayoutParams);

    RelativeLayout.LayoutParams recyclerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT);
    recyclerLayoutParams.addRule(RelativeLayout.BELOW, headerView.getId());
    relativeLayout.addView(recyclerView, recyclerLayoutParams);

    Resources resources = context.getResources();

    int goTopButtonWidth = resources
      .getDimensionPixelSize(R.dimen.youcardlist_button_goto_top_width);
    int goTopButtonHigh = resources
      .getDimensionPixelSize(R.dimen.youcardlist_button_goto_top_high);
    int goTopButtonRightMargin = resources
      .getDimensionPixelOffset(R.dimen.youcardlist_button_goto_top_right_margin);
    int goTopButtonBottomMargin = resources
      .getDimensionPixelOffset(R.dimen.youcardlist_button_goto_top_bottom_margin);
    RelativeLayout.LayoutParams
      goTopButtonLayoutParams = new RelativeLayout.LayoutParams(goTopButtonWidth,
      goTopButtonHigh);
    goTopButtonLayoutParams.setMargins(0, 0, goTopButtonRightMargin, goTopButtonBottomMargin);
    goTopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    goTopButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    relativeLayout.addView(goTopButton, goTopButtonLayoutParams);

    // The adapter is created from the arguments before it is attached. The receiver is registered
    // before initFetchCardStackList sends the first request, so the reply broadcast can reach this
    // fragment.
    layoutManager = new StaggeredGridLayoutManager(GRID_NUM, StaggeredGridLayoutManager.VERTICAL);
    initYouCardListAdapter(getArguments());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setVerticalScrollBarEnabled(true);
    recyclerView.setAdapter(recyclerViewAdapter);

    innerBroadcastReceiver = new InnerBroadcastReceiver();
    innerBroadcastReceiver.setup(this);
    this.onVerticalScrollListener = new OnVerticalScrollListener(this);
    recyclerView.addOnScrollListener(onVerticalScrollListener);
    recyclerView.addItemDecoration(new SpacesItemDecoration(GRID_SPACE));

    // contents and both state callbacks must exist before loadLikeAndSave or fetchBookmarkState
    // use them.
    contents = new ArrayList<Content>();
    bookmarkStateCallback = new BookmarkStateCallback(this);
    youCardListLikeSateCallback = new YouCardListLikeStateCallback(this);

    initIsLogIn = isUserLoggedIn();
    initFetchCardStackList();
    return view;
  }

  @Override
  public void onDestroyView() {
    // Undoes the links made in onCreateView: it unregisters the receiver, which also drops its
    // host, and clears the host references held by the scroll listener and the adapter. After
    // this, holders and callbacks no longer reach the fragment through them.
    super.onDestroyView();
    headerView.setListener(null);
    innerBroadcastReceiver.unregister();
    recyclerView.removeOnScrollListener(this.onVerticalScrollListener);
    this.onVerticalScrollListener.clear();
    recyclerView.setAdapter(null);
    recyclerViewAdapter.onDestroy();
  }

  @Override
  public boolean onLikeButtonClicked(boolean triggerAdd) {
    if (startLogin()) {
      return false;
    }
    Yi13nUtils.logClickActionBar("like", false);
    return true;
  }

  @Override
  public boolean onSaveButtonClicked(boolean triggerAdd) {
    if (startLogin()) {
      return false;
    }
    Yi13nUtils.logClickActionBar("save", false);
    return true;
  }

  /**
   * A positive dy hides the go-top button; zero or negative dy shows it. Paging runs only while
   * needFetchCardStackList is true, and like/save loading runs on every call.
   */
  public void onVerticalScrolled(int dy) {
    if (dy > 0) {
      hideGoTopButton();
    } else {
      showGoTopButton();
    }
    if (this.recyclerViewAdapter.getNeedFetchCardStackList()) {
      loadMore();
    }

    loadLikeAndSave();
  }

  /**
   * Acts only for a logged-in user, and only when targetId is the card last opened through
   * onClickYouCard. It queues the card for a bookmark query and applies the latest like request if
   * that request was for this card.
   */
  public void refreshYouCardLikeAndSave(@NonNull String targetId) {
    if (!isUserLoggedIn()) {
      return;
    }
    String clickId = recyclerViewAdapter.getClickTargetId();
    if (StringUtils.isEmpty(clickId)) {
      return;
    }
    if (!targetId.equals(clickId)) {
      return;
    }

    contents.add(new Content(targetId, "", "cardnews", ""));
    fetchBookmarkState();

    LikeHelper.LikeState targetLikeState = LikeHelper.getLatestLikeRequest();
    if (targetLikeState == null) {
      return;
    }
    if (targetId.equals(targetLikeState.targetId)) {
      updateLikeState(LikeHelper.getLatestLikeRequest());
    }
  }

  /**
   * Request code 56 ties the result back to onActivityResult, and the card id goes in as KEY_UUID.
   */
  public void startYouCardActivity(String targetId) {
    try {
      Intent intent = new Intent(getActivity(), YouCardActivity.class);
      intent.putExtra("KEY_UUID", targetId);
      startActivityForResult(intent, 56);
    } catch (Exception ex) {
      NewsLog.d(TAG, ex.getMessage());
    }
  }

  /**
   * The latest like request is cleared in every case; it reaches the cache only when it was for
   * the card being opened.
   */
  public void syncLatestLikeRequest(String targetId) {
    LikeHelper.LikeState targetLikeState = LikeHelper.getLatestLikeRequest();
    if (targetLikeState != null) {
      if (targetLikeState.targetId.equals(targetId)) {
        LikeHelper.syncLatestLikeRequestToCache();
      }
    }
    LikeHelper.clearLatestLikeRequest();
  }

  /**
   * Applies one result to every queued card and removes each from the queue as it goes. Cards
   * without a uuid, or a null result, get STATE_UNKNOWN, which draws the unsaved icon.
   */
  public void updateSaveState(@NonNull BookmarksProcessor.BookmarkQueryResult bookmarkQueryResult) {
    Iterator<Content> it = contents.iterator();
    while (it.hasNext()) {
      Content content = it.next();
      String uuid = content.getUuid();
      int saveState = BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN;
      if (bookmarkQueryResult != null && uuid != null) {
        saveState = bookmarkQueryResult.getState(uuid);
      }

      recyclerViewAdapter.setSaveState(uuid, saveState);
      notifyUpdateView(uuid, UPDATE_ITEM_VIEW_SAVE);
      it.remove();
    }
  }

  /**
   * Relays bookmark results to the fragment only while it is added. isRunning is true from init
   * until a result arrives.
   */
  public static class BookmarkStateCallback implements BookmarksProcessor.BookmarkStateCallback {

    private YouCardListFragment host;
    private boolean isRunning = false;

    private BookmarkStateCallback(YouCardListFragment host) {
      this.host = host;
    }

    public void clear() {
      host = null;
    }

    @Override
    public void init() {
      isRunning = true;
    }

    public boolean isRunning() {
      return isRunning;
    }

    @Override
    public void onBookmarkResultFilled(@NonNull BookmarksProcessor.BookmarkQueryResult result) {
      isRunning = false;

      if (host != null && host.isAdded()) {
        host.updateSaveState(result);
      }
    }
  }

  /**
   * Listens on the local broadcast manager for the SUCCESS and FAILURE results of card list
   * fetches and passes them to the host fragment.
   */
  public static class InnerBroadcastReceiver extends BroadcastReceiver {

    private YouCardListFragment host;

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        return;
      }

      if (host == null || !host.isAdded()) {
        return;
      }

      // Each stale count stands for a fetch that was in flight when the category changed. Its
      // reply is dropped here, so old-category cards never land in the cleared list.
      if (host.recyclerViewAdapter.staleResults > 0) {
        host.recyclerViewAdapter.staleResults--;
        return;
      }

      // The action names are this prefix plus SUCCESS or FAILURE, matching the ones registered in
      // setup.
      String fetchCardNewsListStr = "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_LIST_";
      if (action.equals(fetchCardNewsListStr + "FAILURE")) {
        host.onCardStackListFailure();
      } else if (action.equals(fetchCardNewsListStr + "SUCCESS")) {
        CardStackList result = intent
          .getParcelableExtra("key_data");
        if (result != null) {
          host.onCardStackListSuccess(result);
        }
      }
      // Any reply that gets this far, including a SUCCESS without data, ends the loading state, so
      // loadMore may fetch again.
      host.recyclerViewAdapter.setIsLoading(false);
    }

    public void setup(YouCardListFragment youCardListFragment) {
      host = youCardListFragment;
      IntentFilter filter = new IntentFilter();
      filter.addAction(
        "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_LIST_SUCCESS");
      filter.addAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_LIST_FAILURE");
      LocalBroadcastManager.getInstance(host.getContext())
        .registerReceiver(this, filter);
    }

    /**
     * Does nothing when the host is gone or has no context, so a second call is harmless.
     */
    public void unregister() {
      if (host != null && host.getContext() != null) {
        LocalBroadcastManager.getInstance(host.getContext())
          .unregisterReceiver(this);
        host = null;
      }
    }
  }

  /**
   * Full-width header card with a title, an image and a like button but no save button; it sits at
   * adapter position 0 and shows the first list item.
   */
  public static class HeaderViewHolder extends RecyclerView.ViewHolder implements OnDelayClick {

    private View View;
    private ImageView image;
    private TextView title;
    private TextView likeCount;
    private ImageView like;
    private OnDelayClickListener delayClick;
    private YouCardListAdapter adapter;

    public HeaderViewHolder(View view, YouCardListAdapter adapter) {
      super(view);
      View = view;
      image = View.findViewById(R.id.back);
      title = View.findViewById(R.id.title);
      likeCount = View.findViewById(R.id.likeCount);
      like = View.findViewById(R.id.like);

      delayClick = new OnDelayClickListener(this);
      like.setOnClickListener(delayClick);
      this.adapter = adapter;
    }

    @Override
    public void onDelayClick(View view) {
      final int id = view.getId();
      if (id == R.id.like) {
        // The like button's tag holds the adapter position set in onBindViewHolder.
        setLikeState((Integer) view.getTag());
      }
    }

    /**
     * Does nothing when sign-in was needed or no like state has been loaded for the card yet.
     * Otherwise the header card toggles the same way as ItemViewHolder.setLikeState, redraws at
     * once and sends the request.
     */
    private void setLikeState(int position) {
      if (!adapter.host.onLikeButtonClicked(true)) {
        return;
      }
      CardStackListItem item = adapter.getItem(position);
      LikeInfo likeInfo = adapter.getLikeState(item.getId());
      if (likeInfo == null) {
        return;
      }

      boolean likeState = !likeInfo.getIsLike();
      int calLiked;
      if (likeState) {
        calLiked = likeInfo.getCount() + 1;
      } else if (likeInfo.getCount() < 1) {
        calLiked = 0;
      } else {
        calLiked = likeInfo.getCount() - 1;
      }
      initLikeState(likeState, calLiked);
      adapter.host.notifyUpdateLikeState(item.getId(), likeState);

      likeInfo.setCount(calLiked);
      likeInfo.setIsLike(likeState);
    }

    public void initLikeState(boolean isLike, int likeCount_s) {
      likeCount.setText(String.valueOf(likeCount_s));
      if (isLike) {
        like.setImageResource(R.drawable.ic_like_red);
      } else {
        like.setImageResource(R.drawable.ic_not_like_grey);
      }
      // The like-count view's tag holds the drawn liked flag.
      likeCount.setTag(isLike);
    }
  }

  public interface OnDelayClick {

    void onDelayClick(View view);
  }

  /**
   * Row at position 1 with a button that opens a category chooser; its visibility comes from the
   * adapter, and it is shown only for the category list type.
   */
  public static class CategoryViewHolder extends RecyclerView.ViewHolder implements
    SingleChoiceDialogFragment.SingleChoiceListener {

    public View View;

    private TextView info;
    private Button category;
    private YouCardListAdapter adapter;

    public CategoryViewHolder(View view, YouCardListAdapter adapter) {
      super(view);
      View = view;
      category = View.findViewById(R.id.category);
      info = View.findViewById(R.id.info);
      this.adapter = adapter;
      // The button text shows the category currently chosen, when that index lies within the
      // category array.
      if (adapter.categories != null && adapter.userChoiceCategory < adapter.categories.length) {
        category.setText(adapter.categories[adapter.userChoiceCategory]);
      }
      View.setVisibility(adapter.categoryItemVisibility);

      category.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          alertDialogCategory();
        }
      });
    }

    /**
     * Shows the adapter's categories in a single-choice dialog with the current choice
     * preselected. With three choices or fewer, the fixed scroll height is turned off.
     */
    public void alertDialogCategory() {
      List<String> categories;

      if (adapter.categories != null) {
        categories = new ArrayList<String>(
          Arrays.asList(adapter.categories));
      } else {
        categories = new ArrayList<String>();
      }

      final SingleChoiceDialogFragment choiceDialogFragment = SingleChoiceDialogFragment.getInstance();
      choiceDialogFragment.setListener(CategoryViewHolder.this);
      choiceDialogFragment.setChoices(categories);
      choiceDialogFragment
        .show(adapter.host.getChildFragmentManager(), "SingleChoiceDialogFragment");
      choiceDialogFragment.setButtonStyle(1);

      final int LIST_VIEW_RELATIVE_HEIGHT = 3;
      if (categories.size() <= LIST_VIEW_RELATIVE_HEIGHT) {
        choiceDialogFragment.setFixedScrollViewHeight(false);
      }
      choiceDialogFragment.setDefaultSelected(adapter.userChoiceCategory);
    }

    @Override
    public void onCanceled(int dialogId, int choiceIndex) {
    }

    @Override
    public void onSelected(int dialogId, int choiceIndex) {
      String categoryChoice;
      String tag;
      if (adapter.categories == null || choiceIndex >= adapter.categories.length) {
        categoryChoice = "";
      } else {
        categoryChoice = adapter.categories[choiceIndex];
      }
      tag = choiceIndex == 0 ? "" : categoryChoice;

      // A fetch already in flight is marked stale and the loading flag is cleared, so the receiver
      // drops that reply and loadMore is free to start the new request.
      if (adapter.getIsLoading()) {
        adapter.staleResults++;
        adapter.setIsLoading(false);
      }
      adapter.clearCardStackList();

      category.setText(categoryChoice);
      adapter.setStart(0);
      adapter.setUserChoiceCategory(choiceIndex);
      adapter.setTags(tag);
    }
  }

  /**
   * Half-width grid cell showing a card's image, title, like count and like and save buttons.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder implements OnDelayClick {

    public View View;
    private ImageView image;
    private TextView title;
    private TextView likeCount;
    private ImageButton like;
    private ImageButton save;
    private OnDelayClickListener delayClick;
    private YouCardListAdapter adapter;

    public ItemViewHolder(View view, YouCardListAdapter adapter) {
      super(view);
      View = view;
      image = View.findViewById(R.id.image);
      title = View.findViewById(R.id.title);
      likeCount = View.findViewById(R.id.likeCount);
      like = View.findViewById(R.id.like);
      save = View.findViewById(R.id.save);

      this.adapter = adapter;

      delayClick = new OnDelayClickListener(this);
      like.setOnClickListener(delayClick);
      save.setOnClickListener(delayClick);
    }

    @Override
    public void onDelayClick(View view) {
      final int id = view.getId();
      if (id == R.id.like) {
        // The like tag holds the adapter position and the save tag holds the card id, both set in
        // onBindViewHolder.
        setLikeState((Integer) view.getTag());
      } else if (id == R.id.save) {
        setSaveState((String) view.getTag());
      }
    }

    /**
     * Flips the liked flag and moves the count by one, never below 0. Example: liked with 5
     * becomes unliked with 4, unliked with 0 becomes liked with 1, and liked with 0 stays at 0.
     * The view is redrawn before the request is sent, and the stored LikeInfo is updated last.
     */
    private void setLikeState(int position) {
      if (!adapter.host.onLikeButtonClicked(true)) {
        return;
      }
      CardStackListItem item = adapter.getItem(position);
      LikeInfo likeInfo = adapter.getLikeState(item.getId());
      if (likeInfo == null) {
        return;
      }

      boolean likeState = !likeInfo.getIsLike();
      int calLiked;
      if (likeState) {
        calLiked = likeInfo.getCount() + 1;
      } else if (likeInfo.getCount() < 1) {
        calLiked = 0;
      } else {
        calLiked = likeInfo.getCount() - 1;
      }
      initLikeState(likeState, calLiked);
      adapter.host.notifyUpdateLikeState(item.getId(), likeState);

      likeInfo.setCount(calLiked);
      likeInfo.setIsLike(likeState);
    }

    /**
     * onSaveButtonClicked runs before the state check, so a card whose save state is still unknown
     * stops here with no change. Otherwise saved and unsaved swap, and the local state and icon
     * change only if notifyBookmarkStateChanged actually sent the request.
     */
    private void setSaveState(String targetId) {
      boolean isBookmark = false;
      int lastState = adapter.getSaveState(targetId);
      adapter.host.onSaveButtonClicked(false);
      int state = BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN;

      switch (lastState) {
        case BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN:
          // save state not known yet
          return;
        case BookmarksProcessor.BookmarkQueryResult.STATE_UNSAVED:
          isBookmark = true;
          state = BookmarksProcessor.BookmarkQueryResult.STATE_SAVED;
          break;
        case BookmarksProcessor.BookmarkQueryResult.STATE_SAVED:
          isBookmark = false;
          state = BookmarksProcessor.BookmarkQueryResult.STATE_UNSAVED;
          break;
      }
      if (adapter.host.notifyBookmarkStateChanged(targetId, isBookmark)) {
        adapter.host.recyclerViewAdapter.setSaveState(targetId, state);
        initSaveState(state);
      }
    }

    public void initLikeState(boolean isLike, int likeCount_s) {
      likeCount.setText(String.valueOf(likeCount_s));
      if (isLike) {
        like.setImageResource(R.drawable.ic_like_red);
      } else {
        like.setImageResource(R.drawable.ic_not_like_grey);
      }
      likeCount.setTag(isLike);
    }

    /**
     * Unknown and unsaved draw the same icon; any other value leaves the current icon unchanged.
     */
    public void initSaveState(int saveState) {
      switch (saveState) {
        case BookmarksProcessor.BookmarkQueryResult.STATE_SAVED:
          save.setImageResource(R.drawable.ic_save_purple);
          break;
        case BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN:
        case BookmarksProcessor.BookmarkQueryResult.STATE_UNSAVED:
          save.setImageResource(R.drawable.ic_not_save_grey);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Full-width row holding a progress bar; it is shown for the sentinel item that prepareLoadMore
   * appends at the end of the list.
   */
  public static class LoadingViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar;

    public LoadingViewHolder(View view) {
      super(view);
      progressBar = view.findViewById(R.id.progressbar);
    }
  }

  /**
   * Drops clicks that come less than MIN_CLICK_DELAY_TIME milliseconds after the last accepted
   * one, measured with the elapsed-realtime clock. The timestamp belongs to the listener instance,
   * so buttons sharing one listener share the throttle. The adapter uses one listener for every
   * card view.
   */
  public static class OnDelayClickListener implements View.OnClickListener {

    private final static long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;
    private OnDelayClick slowClick;

    public OnDelayClickListener(OnDelayClick slowClick) {
      this.slowClick = slowClick;
    }

    @Override
    public void onClick(View v) {
      long currentTime = SystemClock.elapsedRealtime();
      long elapsedTime = currentTime - lastClickTime;
      if (elapsedTime < MIN_CLICK_DELAY_TIME) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();
      slowClick.onDelayClick(v);
    }
  }

  /**
   * Forwards each scroll delta to the fragment; clear() drops the host in onDestroyView.
   */
  public static class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    private YouCardListFragment host;

    public OnVerticalScrollListener(YouCardListFragment youCardListFragment) {
      host = youCardListFragment;
    }

    public void clear() {
      host = null;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int horizontalDistance,
      int verticalDistance) {
      super.onScrolled(recyclerView, horizontalDistance, verticalDistance);
      host.onVerticalScrolled(verticalDistance);
    }
  }

  /**
   * Full-span rows get no offsets. Grid cells get the full space on the outer edge and half on the
   * inner edge, for example 30 and 15 with GRID_SPACE 30. Two neighbouring cells therefore meet
   * with 15 + 15 = 30 between them, the same as the outer margins and the gap between rows.
   */
  public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
      this.space = space;
    }

    @Override
    public void getItemOffsets(Rect oRect, View view, RecyclerView parent, RecyclerView.State state) {
      StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view
        .getLayoutParams();
      if (layoutParams.isFullSpan()) {
        return;
      }

      if ((layoutParams.getSpanIndex() % 2) == 0) {
        //first column
        oRect.left = space;
        oRect.right = space / 2;
      } else {
        //second column
        oRect.left = space / 2;
        oRect.right = space;
      }
      oRect.top = space / 2;
      oRect.bottom = space / 2;
    }
  }

  /**
   * Adapter positions map onto the card list as follows: position 0 is the first card, shown as
   * the header. When the category row is visible, position 1 is that row and cards 1 and up sit
   * one position later. Example with the row visible and 5 cards: 6 positions, with cards 1 to 4
   * at positions 2 to 5.
   */
  public static class YouCardListAdapter extends
    RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnDelayClick {

    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_HEADER_CARD = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_LOADING = 3;
    /**
     * Number of positions before the end at which loadMore fetches the next page, and the margin
     * loadLikeAndSave uses to decide when to widen its window.
     */
    public static final int VISIBLE_THRESHOLD = 6;

    /**
     * Rows are recognised as loading rows by this title, both when picking the view type and when
     * adding or removing the sentinel.
     */
    private static final String LOADING_MSG = "LOADING";
    private static final CardStackListItem LOADING_ITEM = CardStackListItem
      .newInstance(LOADING_MSG);

    private String clickTargetId;
    private boolean isLoading;
    private List<CardStackListItem> cardStackListItem;
    private YouCardListFragment host;
    private int nextStart;
    private HashMap<String, LikeInfo> cardStackLike;
    private HashMap<String, Integer> cardStackSave;
    private boolean needResize;
    private String tag;
    private @Nullable
    String[] categories;
    private int userChoiceCategory;
    private int categoryItemVisibility;
    /**
     * stateFirstOffset and stateLastOffset are the adapter positions whose like/save state has
     * been requested; -1 means none yet.
     */
    private int stateFirstOffset;
    private int stateLastOffset;
    /**
     * 1 when the category row occupies position 1, otherwise 0.
     */
    private int dataOffset;
    private boolean needFetchCardStackList;
    private OnDelayClickListener delayClick;
    private String orderByKey;
    /**
     * Count of in-flight fetch replies the receiver must drop after a category change.
     */
    private int staleResults;

    public YouCardListAdapter(YouCardListFragment youCardListFragment, int categoryItemVisibility) {
      this.host = youCardListFragment;
      cardStackListItem = new ArrayList<>();
      cardStackLike = new HashMap<String, LikeInfo>();
      cardStackSave = new HashMap<String, Integer>();
      nextStart = 0;
      userChoiceCategory = 0;
      needResize = true;
      tag = "";
      isLoading = false;
      stateFirstOffset = -1;
      stateLastOffset = -1;
      delayClick = new OnDelayClickListener(this);
      orderByKey = "create_time";
      this.categoryItemVisibility = categoryItemVisibility;
      dataOffset = categoryItemVisibility == View.VISIBLE ? 1 : 0;
      needFetchCardStackList = true;
      categories = youCardListFragment.getContext().getResources()
        .getStringArray(R.array.youcardlist_category);
    }

    /**
     * Drops the cards together with all like and save state and the requested span, and turns
     * paging back on so loadMore can start the new list from scratch.
     */
    private void clearCardStackList() {
      cardStackListItem.clear();
      setStateFirstOffset(-1);
      setStateLastOffset(-1);
      clearLikeState();
      clearSaveState();
      setNeedFetchCardStackList(true);
      notifyDataSetChanged();
    }

    /**
     * Returns null for an empty list, for the category row, and for positions past the end.
     * Example with dataOffset 1: position 0 gives index 0, position 1 gives null, and position 5
     * gives index 4.
     */
    private CardStackListItem getItem(int position) {
      CardStackListItem item = null;

      if (cardStackListItem.isEmpty()) {
        return item;
      }

      if (dataOffset > 0 && position == 1) {
        return item;
      }

      if (position == 0) {
        position = 0;
      } else {
        /* subtract data offset to get index in list*/
        position = position - dataOffset;
      }
      int size = cardStackListItem.size();
      if (position < size) {
        item = cardStackListItem.get(position);
      }
      return item;
    }

    /**
     * Inverse of getItem: index 0 stays at position 0, and any later index moves down by
     * dataOffset.
     */
    private int getPosition(int index) {
      if (index == 0) {
        return 0;
      } else {
        return index + dataOffset;
      }
    }

    private void setClickTargetId(String targetId) {
      this.clickTargetId = targetId;
    }

    private void setStateFirstOffset(int position) {
      this.stateFirstOffset = position;
    }

    private void setStateLastOffset(int position) {
      this.stateLastOffset = position;
    }

    /**
     * The insert is announced at the card's adapter position, so with the category row shown, the
     * second card lands at position 2.
     */
    public void addCardStackListItem(boolean isNotify, CardStackListItem cardStackListItem) {
      if (this.cardStackListItem == null) {
        return;
      }
      this.cardStackListItem.add(cardStackListItem);
      int posReal = getPosition(this.cardStackListItem.size() - 1);
      if (isNotify) {
        notifyItemInserted(posReal);
      }
    }

    public void clearLikeState() {
      if (!cardStackLike.isEmpty()) {
        cardStackLike.clear();
      }
    }

    public void clearSaveState() {
      if (!cardStackSave.isEmpty()) {
        cardStackSave.clear();
      }
    }

    public int getCategoryIndex(String title) {
      int categoryIndex = 0;
      if (categories != null) {
        for (int i = 0, size = categories.length; i < size; i++) {
          if (categories[i].equals(title)) {
            categoryIndex = i;
            break;
          }
        }
      }
      return categoryIndex;
    }

    public String getClickTargetId() {
      return clickTargetId;
    }

    public boolean getIsLoading() {
      return isLoading;
    }

    /**
     * An empty list reports 0 rows, so the category row stays hidden until the first page arrives.
     */
    @Override
    public int getItemCount() {
      return cardStackListItem.isEmpty() ? 0 : cardStackListItem.size() + dataOffset;
    }

    @Override
    public int getItemViewType(int position) {
      // The category check comes first because position 1 holds no card while that row is shown.
      if (position == 1 && categoryItemVisibility == View.VISIBLE) {
        return TYPE_CATEGORY;
      } else if (position == 0) {
        return TYPE_HEADER_CARD;
      } else {
        CardStackListItem item = getItem(position);
        if (item != null && LOADING_MSG.equals(item.getTitle())) {
          return TYPE_LOADING;
        } else {
          return TYPE_NORMAL;
        }
      }
    }

    public LikeInfo getLikeState(String targetId) {
      return cardStackLike.isEmpty() ? null : cardStackLike.get(targetId);
    }

    public boolean getNeedFetchCardStackList() {
      return needFetchCardStackList;
    }

    public boolean getNeedResize() {
      return needResize;
    }

    public String getOrderByKey() {
      return orderByKey;
    }

    /**
     * Cards never queried read as STATE_UNKNOWN, which blocks save toggles in
     * ItemViewHolder.setSaveState.
     */
    public int getSaveState(String targetId) {
      if (cardStackSave.isEmpty()) {
        return BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN;
      }
      Integer saveState = cardStackSave.get(targetId);
      return saveState == null ? BookmarksProcessor.BookmarkQueryResult.STATE_UNKNOWN : saveState.intValue();
    }

    public int getStart() {
      return nextStart;
    }

    public int getStateFirstOffset() {
      return stateFirstOffset;
    }

    public int getStateLastOffset() {
      return stateLastOffset;
    }

    public String getTags() {
      return tag;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      boolean isFullSpan = true;
      CardStackListItem item;
      String title;

      if (viewHolder instanceof HeaderViewHolder) {
        item = getItem(position);
        if (item != null) {
          title = item.getTitle();
          HeaderViewHolder viewMoreRelatedHolder = (HeaderViewHolder) viewHolder;
          viewMoreRelatedHolder.title.setText(title);
          viewMoreRelatedHolder.like.setTag(position);

          // The image view is cleared before loading, so a recycled view does not keep showing the
          // previous card's image.
          ImageFetcher.clear(viewMoreRelatedHolder.image);
          ImageFetcher.getInstance()
            .displayImage(item.getThumbnail(), viewMoreRelatedHolder.image);
        }

      } else if (viewHolder instanceof ItemViewHolder) {
        isFullSpan = false;
        item = getItem(position);
        if (item != null) {
          String imgUrl = item.getBgImage().getUrl();

          title = item.getTitle();
          ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
          itemViewHolder.title.setText(title);
          itemViewHolder.likeCount.setText(String.valueOf(item.getLiked()));
          itemViewHolder.like.setTag(position);
          itemViewHolder.save.setTag(item.getId());

          ImageFetcher.clear(itemViewHolder.image);
          if (imgUrl != null && imgUrl.length() > 0) {
            ImageFetcher.getInstance().displayImage(imgUrl, itemViewHolder.image);
          }

          // Like state loaded into the adapter wins over the list's like count; without it the
          // card shows as not liked with the list count.
          LikeInfo likeInfo = getLikeState(item.getId());
          if (likeInfo != null) {
            itemViewHolder.initLikeState(likeInfo.getIsLike(), likeInfo.getCount());
          } else {
            itemViewHolder.initLikeState(false, item.getLiked());
          }
          itemViewHolder.initSaveState(getSaveState(item.getId()));
        }

      } else if (viewHolder instanceof CategoryViewHolder) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        Drawable expandDrawable = host.getContext().getResources()
          .getDrawable(R.drawable.ic_expand_more);
        categoryViewHolder.category
          .setCompoundDrawablesWithIntrinsicBounds(null, null, expandDrawable, null);

      } else if (viewHolder instanceof LoadingViewHolder) {
        LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
        loadingViewHolder.progressBar.setIndeterminate(true);
      } else {
        throw new RuntimeException("BindViewHolder:Unknown type.");
      }

      viewHolder.itemView.setTag(position);

      ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
      if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
        if (isFullSpan) {
          ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = null;
      RecyclerView.ViewHolder holder = null;

      // Normal cards and the header card get the shared throttled click listener that opens the
      // card; loading and category rows do not.
      if (viewType == TYPE_NORMAL) {
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.youcardlist_item, parent, false);
        holder = new ItemViewHolder(view, this);
      } else if (viewType == TYPE_HEADER_CARD) {
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.youcardlist_header_card, parent, false);
        holder = new HeaderViewHolder(view, this);
      } else if (viewType == TYPE_CATEGORY) {
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.youcardlist_category_list, parent, false);
        holder = new CategoryViewHolder(view, this);
      } else if (viewType == TYPE_LOADING) {
        view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.youcardlist_loading_item, parent, false);
        holder = new LoadingViewHolder(view);
      } else {
        throw new RuntimeException("Unknown type:" + viewType);
      }

      if (view != null) {
        if (viewType != TYPE_LOADING && viewType != TYPE_CATEGORY) {
          view.setOnClickListener(delayClick);
        }
      }
      return holder;
    }

    @Override
    public void onDelayClick(View view) {
      // The tag is the adapter position set in onBindViewHolder; positions with no card, such as
      // the category row, are ignored.
      int position = (int) view.getTag();
      CardStackListItem item = getItem(position);
      if (item == null) {
        return;
      }
      host.onClickYouCard(item.getId());
    }

    public void onDestroy() {
      host = null;
    }

    /**
     * Keeps at most one loading sentinel at the end of the list. true appends it unless it is
     * already last, and false removes the last item only when it is the sentinel. Nothing happens
     * on an empty list.
     */
    public void prepareLoadMore(boolean loadMore) {
      if (cardStackListItem.isEmpty()) {
        return;
      }
      int last = cardStackListItem.size() - 1;
      CardStackListItem item = cardStackListItem.get(last);
      String mTitle = "";
      if (item != null) {
        mTitle = item.getTitle();
        if (StringUtils.isEmpty(mTitle)) {
          mTitle = "";
        }
      }

      if (loadMore) {
        // Check if we already added the loading item
        if (LOADING_MSG.equals(mTitle)) {
          return;
        }
        addCardStackListItem(true, LOADING_ITEM);
      } else {
        // Check that the last item is the LOADING_ITEM before removing it
        if (!LOADING_MSG.equals(mTitle)) {
          return;
        }

        removeCardStackListItem(true, last);
      }
    }

    public void removeCardStackListItem(boolean isNotify, int position) {
      // The removal is announced at the adapter position of the current last card, which matches
      // position only when the last element is removed, as prepareLoadMore does.
      int posReal = getPosition(this.cardStackListItem.size() - 1);
      if (cardStackListItem == null
        || position < 0 || position >= cardStackListItem.size()) {
        return;
      }

      this.cardStackListItem.remove(position);
      if (isNotify) {
        notifyItemRemoved(posReal);
      }
    }

    public void setCategory(String title) {
      userChoiceCategory = getCategoryIndex(title);
    }

    public void setIsLoading(boolean loading) {
      isLoading = loading;
    }

    /**
     * Adds a LikeInfo for a new card or overwrites the existing one in place, so holders keeping a
     * reference see the new values.
     */
    public void setLikeState(LikeHelper.LikeState likeState) {
      LikeInfo likeInfo = cardStackLike.get(likeState.targetId);
      if (likeInfo == null) {
        cardStackLike.put(likeState.targetId, new LikeInfo(likeState.ratingId, likeState.isLike,
          likeState.count));
      } else {
        likeInfo.copyFrom(likeState);
      }
    }

    public void setNeedFetchCardStackList(boolean needNext) {
      this.needFetchCardStackList = needNext;
    }

    public void setNeedResize(boolean needResize) {
      this.needResize = needResize;
    }

    /**
     * Only the two known sort keys are accepted; an empty or unknown key keeps the current one.
     */
    public void setOrderByKey(String key) {
      if (StringUtils.isEmpty(key)) {
        return;
      }
      switch (key) {
        case ORDER_BY_KEY_CREATE_TIME:
        case ORDER_BY_KEY_RELEVANCE:
          this.orderByKey = key;
          break;
        default:
          break;
      }
    }

    public void setSaveState(String targetId, int state) {
      cardStackSave.put(targetId, new Integer(state));
    }

    public void setStart(int start) {
      this.nextStart = start;
    }

    public void setTags(String Tag) {
      this.tag = Tag;
    }

    public void setUserChoiceCategory(int index) {
      userChoiceCategory = index;
    }

    /**
     * Only ever widens the recorded span. A negative argument leaves its end unchanged, and the
     * first real start replaces the initial -1. Example: span (10, 19) with (0, 9) becomes (0,
     * 19).
     */
    public void updateStateOffset(int firstPosition, int lastPosition) {
      if (firstPosition >= 0 && (firstPosition < stateFirstOffset || stateFirstOffset < 0)) {
        stateFirstOffset = firstPosition;
      }
      if (lastPosition >= 0 && lastPosition > stateLastOffset) {
        stateLastOffset = lastPosition;
      }
    }

  }

  /**
   * Hands loaded like states to the fragment while it is added; failed or null results are ignored
   * and exceptions are logged.
   */
  public static class YouCardListLikeStateCallback implements Callback<Map<String, LikeHelper.LikeState>> {

    private YouCardListFragment host;

    private YouCardListLikeStateCallback(YouCardListFragment host) {
      this.host = host;
    }

    @Override
    public void onResult(Result<Map<String, LikeHelper.LikeState>> result) {
      try {
        if (!host.isAdded()) {
          return;
        }
        if (result == null || !result.isSuccess()) {
          return;
        }

        Map<String, LikeHelper.LikeState> likeMap = result.getData();
        host.updateLikeStateMap(likeMap);
      } catch (Exception e) {
        NewsLog.d(TAG, "YouCardListLikeStateCallback err:" + e.getMessage());
      }
    }
  }

  /**
   * Like flag, count and rating id for one card, held in the adapter's like map and changed in
   * place by the holders and by setLikeState.
   */
  public static class LikeInfo {

    private boolean isLike;
    private int likeCount;
    private String ratingId;

    public LikeInfo(String ratingId, boolean isLike, int count) {
      this.isLike = isLike;
      this.likeCount = count;
      this.ratingId = ratingId;
    }

    public void copyFrom(LikeHelper.LikeState likeState) {
      this.isLike = likeState.isLike;
      this.likeCount = likeState.count;
      this.ratingId = likeState.ratingId;
    }

    public int getCount() {
      return likeCount;
    }

    public boolean getIsLike() {
      return isLike;
    }

    public String getRatingId() {
      return ratingId;
    }

    /**
     * Negative counts are stored as 0.
     */
    public void setCount(int count) {
      likeCount = count < 0 ? 0 : count;
    }

    public void setIsLike(boolean isLike) {
      this.isLike = isLike;
    }

    public void setRatingId(String ratingId) {
      this.ratingId = ratingId;
    }
  }
}
