package com.yahoo.mobile.client.android.livechat.ui.stickers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.http.JsonHttpClient;
import com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks.CategoryListListener;
import com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks.StickersListener;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.Sticker;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerCategory;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerHistory;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of the category list and of one StickerLoader per category id. Results from
 * both task types are applied in onPostExecute.
 */
public class StickersManager {

  private static final String TAG = "StickerManager";

  // Host URL
  private final String host;

  // YQL region
  private final String region;

  // Executor for loading sticker categories
  private Executor executor;

  // Maintains a connection between category and stickers
  private Map<String, StickerLoader> stickerLoaderMap;

  // Track category list listeners
  private List<CategoryListListener> categoryListListeners;

  // Actual list of categories
  private List<StickerCategory> stickerCategories;

  public static final String DEV_YQL_HOST = "https://dev-stickers.example";

  private static StickersManager stickerManager;

  private StickerCategoryTask stickerCategoryTask;

  private String categoriesSignature;

  private boolean devEnv;

  /**
   * Constructor
   */
  private StickersManager(final String host, final String region) {
    this.host = host;
    this.region = region;
    // Two threads serve category loads only. Sticker loads run on AsyncTask.THREAD_POOL_EXECUTOR.
    executor = Executors.newFixedThreadPool(2);
    stickerLoaderMap = new HashMap<>();
    categoryListListeners = new ArrayList<>();
  }

  /**
   * @param context context activity/fragment
   * @return The shared instance of StickerManager
   */
  public static StickersManager getInstance(@NonNull Context context) {
    // Only the first call reads host and region from the context and starts the category load.
    // Later calls ignore the context.
    if (null == stickerManager) {
      stickerManager = new StickersManager(
          context.getString(R.string.livechat_yql_host),
          context.getString(R.string.livechat_yql_region)
      );

      // Loads sticker categories from server
      stickerManager.loadStickerCategories();
    }
    return stickerManager;
  }

  /**
   * Filters duplicated category and updates listeners
   * Also it flushes the data
   * @param result New categories from server
   */
  private void updateCategories(StickerCategoryTask.ReturnValue result) {
    // Three outcomes. A new signature rebuilds loaders, prunes history and notifies. An unchanged
    // signature does nothing. A failed load (null) empties the list.
    List<StickerCategory> stickerCategories = new ArrayList<>();
    boolean updateNeeded = true;
    if (result != null) {
      String signature = result.signature;
      stickerCategories = result.stickerCategories;

      if (!signature.equals(this.categoriesSignature)) {
        this.categoriesSignature = signature;
        this.stickerCategories = stickerCategories;
        // Loaders are reused by category id, so their listeners and cached stickers survive a
        // refresh. Loaders for categories no longer listed are dropped along with their listeners.
        Map<String, StickerLoader> oldStickerLoaderMap = stickerLoaderMap;
        stickerLoaderMap = new HashMap<>();
        StickerLoader stickerLoader;
        String id;
        for (StickerCategory sticker : stickerCategories) {
          id = sticker.getId();
          stickerLoader = oldStickerLoaderMap.get(id);
          if (null == stickerLoader) {
            stickerLoader = new StickerLoader(host, region, id);
          }
          stickerLoaderMap.put(id, stickerLoader);
        }

        // These are the stickerCategories that actually exist on server
        Set<String> categorySet = new HashSet<>();
        for (final StickerCategory category : stickerCategories) {
          final String categoryName = category.getId();
          categorySet.add(categoryName);
        }

        Log.d(TAG, "updateCategories categorySet " + categorySet);

        final StickerHistory stickerHistory = StickerHistory.getInstance();
        // A history sticker is removed when its category id is absent from the new list. The file
        // is rewritten once after the loop.
        for (final Map.Entry<String, Sticker> stickerEntry : stickerHistory.snapshot().entrySet()) {
          // If the sticker category no longer exists on server we remove it from local maintained list
          if (!categorySet.contains(stickerEntry.getValue().getCategory())) {
            final Sticker removed = stickerHistory.remove(stickerEntry.getKey());
            Log.d(TAG, "updateCategories remove " + stickerEntry.getValue().getCategory() + " removed = " + removed);
          }
        }

        // Dump the hashmap without the removed entry
        stickerHistory.dumpToFile();
      } else {
        updateNeeded = false;
      }
    } else {
      // After a failure, listeners are always notified so they drop any previously loaded list.
      updateNeeded = true;

      categoriesSignature = null;
      // After a failure, getStickerCategories returns an empty list rather than null.
      // stickerLoaderMap keeps its previous loaders.
      this.stickerCategories = stickerCategories;
    }

    if (updateNeeded) {
      // Listeners get the new categories, or an empty list after a failed load.
      Iterator<CategoryListListener> iterator = categoryListListeners.iterator();
      Log.d(TAG, "updateCategories listener count = " + categoryListListeners.size());
      while (iterator.hasNext()) {
        iterator.next().onCategoryListUpdate(stickerCategories);
      }
    }
  }

  /**
   * Adds listener to listen to categories update
   *
   * @param listener category listener
   */
  public void addCategoryListListener(CategoryListListener listener) {
    // Removing first keeps each listener at most once and moves it to the end of the notification
    // order. Null is ignored.
    if (listener != null) {
      categoryListListeners.remove(listener);
      categoryListListeners.add(listener);
    }
  }

  /**
   * Adds listener to listen to stickers update
   *
   * @param category Category for the stickers
   * @param listener Stickers listener
   */
  public void addStickersListener(final String category, final StickersListener listener) {
    // Ignored until the category list has loaded and for unknown ids, so a listener must be added
    // after the category appears.
    final StickerLoader stickerLoader = stickerLoaderMap.get(category);
    if (stickerLoader != null) {
      stickerLoader.addListener(listener);
    }
  }

  /**
   * @return Executor used for background loading
   */
  public Executor getExecutor() {
    return executor;
  }

  /**
   * Returns the sticker categories loaded from the backend.
   * Their stickers are loaded separately through getStickers.
   *
   * @return List of sticker categories
   */
  public List<StickerCategory> getStickerCategories() {
    // Null before the first category load completes, and empty after a failed one.
    return stickerCategories;
  }

  /**
   * Gets list of stickers from the category id
   *
   * @return list of stickers for the category
   */
  public List<Sticker> getStickers(final String categoryId) {
    // Each call also starts a background load for the category. The returned list is whatever is
    // cached, possibly null; fresh stickers arrive through the stickers listeners.
    StickerLoader stickerLoader = stickerLoaderMap.get(categoryId);
    if (stickerLoader != null) {
      stickerLoader.loadStickers();
      return stickerLoader.getStickers();
    }
    return null;
  }

  /**
   * Loads sticker categories from server
   */
  public void loadStickerCategories() {
    // At most one category task runs. While one is pending or running, this call does nothing.
    if (stickerCategoryTask == null || AsyncTask.Status.FINISHED
        .equals(stickerCategoryTask.getStatus())) {
      stickerCategoryTask = new StickerCategoryTask() {
        @Override
        public void onPostExecute(StickerCategoryTask.ReturnValue returnValue) {
          super.onPostExecute(returnValue);
          handleCategoriesResult(StickersManager.this, returnValue);
        }
      };
      // host and region arrive in doInBackground as strings[0] and strings[1].
      stickerCategoryTask.executeOnExecutor(executor, host, region);
    }
  }

  /**
   * Removes a category list listener
   * @param categoryListener category listener to be removed
   */
  public void removeCategoryListListener(CategoryListListener categoryListener) {
    categoryListListeners.remove(categoryListener);
  }

  /**
   * Removes a stickers listener from the loader of a category
   * @param category category that we are going to remove stickers listener from
   */
  public void removeStickersListener(final String category, final StickersListener listener) {
    StickerLoader stickerLoader = stickerLoaderMap.get(category);
    if (stickerLoader != null) {
      stickerLoader.removeListener(listener);
    }
  }

  public static void handleCategoriesResult(StickersManager stickerManager,
      StickerCategoryTask.ReturnValue result) {
    stickerManager.updateCategories(result);
  }

  public static class StickerCategoryTask extends
      AsyncTask<String, Void, StickerCategoryTask.ReturnValue> {

    private StickerCategoryTask() {}

    @Override
    public ReturnValue doInBackground(String... strings) {
      try {
        final Uri.Builder builder = new Uri.Builder();
        builder.path("/v1/sticker/category_list");
        builder.appendQueryParameter("region", strings[1]);

        final JsonHttpClient client = new JsonHttpClient.Builder(strings[0])
            .devHost(DEV_YQL_HOST.equals(strings[0]))
            .build();


        final JSONObject data = client.get(builder.build().toString());
        // A missing key throws, and the outer catch returns null, which updateCategories treats as
        // a failed load.
        final JSONArray categories = data.getJSONObject("category_list").getJSONArray("result");


        final List<StickerCategory> stickerCategories = new ArrayList<>();
        String signature = "";
        // A malformed category is skipped without failing the list and adds nothing to the
        // signature.
        for (int i = 0; i < categories.length(); i++) {
          try {
            final StickerCategory category = new StickerCategory(
                categories.getJSONObject(i).getJSONObject("category"));
            stickerCategories.add(category);
            Log.d(TAG, "doInBackground concat signature = " + category.getId() + " length = " + category.getId().length());
            // Each id is prefixed by its length, so ids "1","23" ("1:12:23") and "12","3"
            // ("2:121:3") give different signatures.
            signature = signature + category.getId().length() + ":" + category.getId();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        Log.d(TAG, "doInBackground signature = " + signature);
        return new ReturnValue(signature, stickerCategories);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    public static class ReturnValue {

      public final String signature;
      public final List<StickerCategory> stickerCategories;

      public ReturnValue(String signature, List<StickerCategory> stickerCategories) {
        this.signature = signature;
        this.stickerCategories = stickerCategories;
      }
    }
  }
}
