package com.yahoo.mobile.client.android.newsabu.stickers;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.stickers.callbacks.CategoryListListener;
import com.yahoo.mobile.client.android.newsabu.stickers.callbacks.StickersListener;
import com.yahoo.mobile.client.android.newsabu.stickers.model.Sticker;
import com.yahoo.mobile.client.android.newsabu.stickers.model.StickerCategory;
import com.yahoo.mobile.client.android.newsabu.stickers.model.StickerHistory;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.NewsLog;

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

public class StickersManager {
    private final static String TAG = "StickerManager";
    private static StickersManager stickerManager;
    /**
     * Shared with every StickerLoader through getExecutor, so at most two category or sticker
     * requests run on it at once.
     */
    private Executor executor = Executors.newFixedThreadPool(2);
    /**
     * Null before the first success and after any failure, so the next successful load always
     * counts as a change.
     */
    private String categoriesSignature;
    private StickerCategoryTask stickerCategoryTask;
    /**
     * Keyed by category id; the whole map is replaced whenever the category signature changes.
     */
    private Map<String, StickerLoader> stickerLoaderMap = new HashMap<>();
    /**
     * Null until the first load completes; a failed load sets it to an empty list.
     */
    private List<StickerCategory> stickerCategories;
    private List<CategoryListListener> categoryListListeners = new ArrayList<>();

    private StickersManager() {
    }

    public static StickersManager getInstance() {
        if (stickerManager == null) {
            stickerManager = new StickersManager();
            stickerManager.loadStickerCategories();
        }
        return stickerManager;
    }

    /**
     * A null result means the load failed. It clears the signature, leaves an empty category
     * list and notifies listeners. A successful result
     * notifies only when the signature of ids differs from the stored one.
     */
    private void updateCategories(final StickerCategoryTask.ReturnValue returnValue) {
        // Starts empty so that a failed load hands listeners an empty list.
        List<StickerCategory> stickerCategories = new ArrayList<>();
        boolean changed = false;
        if (returnValue != null) {
            final String newSignature = returnValue.signature;
            stickerCategories = returnValue.stickerCategories;
            if (!newSignature.equals(categoriesSignature)) {
                changed = true;
                categoriesSignature = newSignature;
                this.stickerCategories = stickerCategories;
                // Loaders for ids that are still present are reused, keeping their stickers and
                // listeners; loaders for dropped ids are discarded together with their listeners.
                final Map<String, StickerLoader> oldMaps = stickerLoaderMap;
                stickerLoaderMap = new HashMap<>();
                for (StickerCategory category : stickerCategories) {
                    final String categoryId = category.getId();
                    StickerLoader stickerLoader = oldMaps.get(categoryId);
                    if (stickerLoader == null) {
                        stickerLoader = new StickerLoader(categoryId);
                    }
                    stickerLoaderMap.put(categoryId, stickerLoader);
                }
                // Holds the current ids, used to test the category of each history entry.
                final Set<String> categorySet = new HashSet<>();
                for (StickerCategory category : stickerCategories) {
                    categorySet.add(category.getId());
                }

                NewsLog.d(TAG, "updateCategories categorySet " + categorySet);

                final StickerHistory stickerHistory = StickerHistory.getInstance();

                // drop history entries whose category no longer exists
                for (Map.Entry<String, Sticker> entry : stickerHistory.snapshot().entrySet()) {
                    if (!categorySet.contains(entry.getValue().getCategory())) {
                        final Sticker removed = stickerHistory.remove(entry.getKey());
                        NewsLog.d(TAG, "updateCategories remove " + entry.getValue().getCategory() + " removed = " + removed);
                    }
                }

                stickerHistory.dumpToFile();
            }
        } else {
            // Loaders are not cleared on failure, so a later success can reuse them. Listeners are
            // always told, so they drop any previously loaded list.
            changed = true;
            categoriesSignature = null;
            this.stickerCategories = stickerCategories;
        }
        // Listeners receive this call's list, which is empty on failure; an unchanged signature
        // notifies nobody.
        if (changed) {
            final Iterator<CategoryListListener> iterator = categoryListListeners.iterator();
            NewsLog.d(TAG, "updateCategories listener count = " + categoryListListeners.size());
            while (iterator.hasNext()) {
                iterator.next().onCategoryListUpdate(stickerCategories);
            }
        }
    }

    public void addCategoryListListener(final CategoryListListener categoryListListener) {
        // As with the sticker loader, re-adding moves a listener to the end and never duplicates
        // it.
        if (categoryListListener != null) {
            categoryListListeners.remove(categoryListListener);
            categoryListListeners.add(categoryListListener);
        }
    }

    /**
     * An unknown id, such as one seen before categories load or one since dropped, is ignored and
     * the listener is not kept for later.
     */
    public void addStickersListener(final String categoryId, final StickersListener listener) {
        final StickerLoader stickerLoader = stickerLoaderMap.get(categoryId);
        if (stickerLoader != null) {
            stickerLoader.addListener(listener);
        }
    }

    public Executor getExecutor() {
        return executor;
    }

    public List<StickerCategory> getStickerCategories() {
        return stickerCategories;
    }

    /**
     * Starts a sticker load unless one is already running and returns the list held right now,
     * which is null until that category's first load completes; the new list arrives later through
     * onStickersUpdate if it changed.
     */
    public List<Sticker> getStickers(final String categoryId) {
        final StickerLoader stickerLoader = stickerLoaderMap.get(categoryId);
        if (stickerLoader != null) {
            stickerLoader.loadStickers();
            return stickerLoader.getStickers();
        }
        return null;
    }

    public void loadStickerCategories() {
        // Only one category task runs at a time; calls made while it is pending or running do
        // nothing.
        if (stickerCategoryTask == null || AsyncTask.Status.FINISHED.equals(stickerCategoryTask.getStatus())) {
            stickerCategoryTask = new StickerCategoryTask() {
                @Override
                public void onPostExecute(final ReturnValue returnValue) {
                    super.onPostExecute(returnValue);
                    // Unlike the sticker loader, a null result is passed on here, and
                    // updateCategories treats it as a failure.
                    applyCategories(StickersManager.this, returnValue);
                }
            };
            stickerCategoryTask.executeOnExecutor(executor);

        }

    }

    public void removeCategoryListListener(final CategoryListListener categoryListListener) {
        categoryListListeners.remove(categoryListListener);
    }

    public void removeStickersListener(final String categoryId, final StickersListener listener) {
        final StickerLoader stickerLoader = stickerLoaderMap.get(categoryId);
        if (stickerLoader != null) {
            stickerLoader.removeListener(listener);
        }
    }

    private static void applyCategories(final StickersManager stickersManager, final StickerCategoryTask.ReturnValue returnValue) {
        stickersManager.updateCategories(returnValue);
    }

    public static class StickerCategoryTask extends AsyncTask<Void, Void, StickerCategoryTask.ReturnValue> {
        public static class ReturnValue {
            public final String signature;
            public final List<StickerCategory> stickerCategories;

            public ReturnValue(final String signature, final List<StickerCategory> stickerCategories) {
                this.signature = signature;
                this.stickerCategories = stickerCategories;
            }
        }
        @Override
        public ReturnValue doInBackground(Void... params) {
            ReturnValue returnValue = null;
            try {
                final Uri.Builder builder = new Uri.Builder();
                builder.path("/v1/sticker/category_list");

                final List<NameValuePair> nvpList = new ArrayList<>();
                nvpList.add(new NameValuePair("region", "AU"));

                final HrGetRequest request = new HrGetRequest("/v1/sticker/category_list", nvpList, false);

                final JSONObject responseData = request.responseData();

                // A missing "category_list" or "result" throws, and the load then returns null.
                final JSONArray categoryListArray = responseData.getJSONObject("category_list").getJSONArray("result");

                final List<StickerCategory> stickerCategories = new ArrayList<>();
                // the signature joins all category ids, each prefixed by its length
                String signature = "";
                // The length prefix keeps different id lists apart: ids "1","23" give "1:12:23",
                // while ids "12","3" give "2:121:3"; without the prefix both would read "123".
                for (int i = 0; i < categoryListArray.length(); i++) {
                    try {
                        // A category that fails to parse is left out of both the list and the
                        // signature.
                        final StickerCategory stickerCategory = new StickerCategory(categoryListArray.getJSONObject(i).getJSONObject("category"));

                        stickerCategories.add(stickerCategory);

                        NewsLog.d(TAG, "doInBackground concat signature = " + stickerCategory.getId() + " length = " + stickerCategory.getId().length());

                        // For example, ids "3" and "12" give the signature "1:32:12". Order matters.
                        signature += stickerCategory.getId().length() + ":" + stickerCategory.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Even zero categories give a non-null result with signature "", which still
                // differs from a null stored signature.
                returnValue = new ReturnValue(signature, stickerCategories);
                NewsLog.d(TAG, "doInBackground signature = " + signature);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnValue;
        }
    }
}
