/*
 * Fetches the stickers of one category from the sticker service in a background task and keeps the
 * latest list in memory. loadStickers starts a task only when none is running, and a non-null
 * result reaches updateStickers through handleStickersResult when the task completes. A result is
 * applied only when its signature differs from the stored one: history entries for icons no longer
 * listed are dropped, the history is saved, the list is stored and every listener is told. A
 * failed fetch yields null and changes nothing, so getStickers stays null until the first
 * successful load.
 */
package com.yahoo.mobile.client.android.livechat.ui.stickers;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.livechat.core.http.JsonHttpClient;
import com.yahoo.mobile.client.android.livechat.core.task.CoroutineTask;
import com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks.StickersListener;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.Sticker;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerCategory;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerHistory;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class StickerLoader {

  private static final String TAG = "StickerLoader";

  private final @NonNull String host;
  private final @NonNull String region;
  private final @NonNull String categoryId;
  private StickerLoadTask stickerLoadTask;
  private List<StickersListener> listeners;
  private List<Sticker> stickers;
  /**
   * Concatenated icon strings of the current list. It is null at first, so even an empty first
   * result with signature "" counts as a change.
   */
  private String signature;
  private Set<String> stickerSet;

  public StickerLoader(@NonNull String host, @NonNull String region,
      @NonNull String categoryId) {
    this.host = host;
    this.region = region;
    this.categoryId = categoryId;
    listeners = new ArrayList<>();
    stickerSet = new HashSet<>();
  }

  private void updateStickers(String signature, List<Sticker> stickers) {
    if (!signature.equals(this.signature)) {
      StickerHistory stickerHistory = StickerHistory.getInstance();
      // Keep the previous icons so removals can be found; for example, old {a, b} and new {b, c}
      // drop only a from the history.
      Set<String> tempSet = this.stickerSet;
      this.stickerSet = new HashSet<>();
      for (Sticker sticker : stickers) {
        this.stickerSet.add(sticker.getIcon().toString());
      }
      for (String icon : tempSet) {
        if (!this.stickerSet.contains(icon)) {
          stickerHistory.remove(icon);
        }
      }
      stickerHistory.dumpToFile();
      this.stickers = stickers;
      this.signature = signature;

      for (StickersListener listener : listeners) {
        listener.onStickersUpdate(categoryId, stickers);
      }
    }
  }

  /**
   * Removing first keeps each listener in the list once and moves a re-added one to the end of the
   * notification order.
   */
  public void addListener(StickersListener listener) {
    if (listener != null) {
      listeners.remove(listener);
      listeners.add(listener);
    }
  }

  public List<Sticker> getStickers() {
    return stickers;
  }

  public void loadStickers() {
    // A call while a task is still running starts nothing; that running task's result is still
    // applied when it completes.
    if (stickerLoadTask == null || stickerLoadTask.isFinished() || stickerLoadTask.isCancelled()) {

      stickerLoadTask = new StickerLoadTask() {
        @Override
        public void onPostExecute(StickerLoadTask.ReturnValue results) {
          super.onPostExecute(results);
          if (results != null) {
            handleStickersResult(StickerLoader.this, results.signature, results.stickers);
          }
        }
      };
      // Arguments are read by position in doInBackground: host, region, then category id.
      stickerLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host, region, categoryId);
    }
  }

  public void removeListener(StickersListener listener) {
    listeners.remove(listener);
  }

  public static void handleStickersResult(StickerLoader stickerLoader,
      String signature, List<Sticker> stickers) {
    stickerLoader.updateStickers(signature, stickers);
  }

  public class StickerLoadTask extends CoroutineTask<String, StickerLoadTask.ReturnValue> {

    private StickerLoadTask() {}

    @Override
    public ReturnValue doInBackground(String... strings) {
      try {
        String host = strings[0];
        String region = strings[1];
        String categoryId = strings[2];

        Uri.Builder builder = new Uri.Builder();

        builder.path("/v1/sticker/get_category");
        builder.appendQueryParameter("region", region);
        builder.appendQueryParameter("category", categoryId);

        JsonHttpClient client = new JsonHttpClient.Builder(host)
            .devHost(StickersManager.DEV_YQL_HOST.equals(host))
            .build();

        JSONObject data = client.get(builder.build().toString());

        // Only the first entry of the result array is used; a missing or empty array throws, and
        // the outer catch turns that into a null result.
        JSONObject categoryDataResult =
            data.getJSONObject("category_data").optJSONArray("result").getJSONObject(0);

        StickerCategory stickerCategory = new StickerCategory(
            categoryDataResult.getJSONObject("category"));

        JSONArray stickers = categoryDataResult.getJSONArray("stickers");

        List<Sticker> stickerList = new ArrayList<>();
        String signature = "";

        for (int i = 0; i < stickers.length(); i++) {
          // A sticker that fails to parse is skipped and adds nothing to the signature.
          try {
            Sticker sticker = new Sticker(stickers.getJSONObject(i), categoryId,
                stickerCategory.getBaseUrl());
            // Icons are joined with no separator in server order, so icons x and y give "xy", and
            // a reordering alone counts as a change.
            signature += sticker.getIcon().toString();
            stickerList.add(sticker);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        Log.d(TAG, "doInBackground signature = " + signature);
        return new ReturnValue(signature, stickerList);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    public class ReturnValue {

      public final String signature;
      public final List<Sticker> stickers;

      public ReturnValue(String signature, List<Sticker> stickers) {
        this.signature = signature;
        this.stickers = stickers;
      }
    }
  }


}
