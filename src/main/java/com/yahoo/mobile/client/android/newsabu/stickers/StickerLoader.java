package com.yahoo.mobile.client.android.newsabu.stickers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.stickers.callbacks.StickersListener;
import com.yahoo.mobile.client.android.newsabu.stickers.model.Sticker;
import com.yahoo.mobile.client.android.newsabu.stickers.model.StickerHistory;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class StickerLoader {

    private final static String TAG = "StickerLoader";
    @NonNull
    private final String categoryId;
    /**
     * Holds the icon strings of the current list so the next change can find icons that vanished;
     * it starts empty, so the first load prunes nothing.
     */
    private Set<String> stickerSet;
    /**
     * Null until the first successful load, and getStickers returns it as is.
     */
    private List<Sticker> stickers;
    private StickerLoadTask stickerLoadTask;
    /**
     * Null before the first load, so the first non-null result always counts as a change.
     */
    private String signature;
    private List<StickersListener> listeners;

    public class StickerLoadTask extends AsyncTask<String, Void, StickerLoadTask.ReturnValue> {
        public class ReturnValue {
            public final String signature;
            public final List<Sticker> stickers;

            public ReturnValue(final String signature, final List<Sticker> stickers) {
                this.signature = signature;
                this.stickers = stickers;
            }
        }

        @Override
        public ReturnValue doInBackground(String... params) {
            // Stays null when the request or the top-level parsing throws, and onPostExecute then
            // ignores the result.
            ReturnValue returnValue = null;
            try {
                final String categoryId = params[0];

                final List<NameValuePair> nvpList = new ArrayList<>();
                nvpList.add(new NameValuePair("region", "AU"));
                nvpList.add(new NameValuePair("category", categoryId));

                final HrGetRequest request = new HrGetRequest("/v1/sticker/get_category", nvpList, false);

                // optJSONArray gives null when "result" is absent; the next line then throws and
                // the whole load returns null.
                final JSONArray resultArray = request.responseData().getJSONObject("category_data").optJSONArray("result");

                // Only the first element of "result" is read.
                final JSONObject jsonObject = resultArray.getJSONObject(0);

                final JSONArray stickerArray = jsonObject.getJSONArray("stickers");

                // the signature is the concatenation of all sticker icons
                String signature = "";
                List<Sticker> stickers = new ArrayList<>();

                for (int i = 0; i < stickerArray.length(); i++) {
                    // A sticker that fails to parse is skipped on its own and adds nothing to the
                    // list or the signature; icons "a" and "b" give the signature "ab".
                    try {
                        final Sticker sticker = new Sticker(stickerArray.getJSONObject(i), categoryId);

                        signature += sticker.getIcon().toString();

                        stickers.add(sticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // An empty sticker array gives signature "" and an empty list, which still differs
                // from the initial null signature and is applied.
                returnValue = new ReturnValue(signature, stickers);
                NewsLog.d(TAG, "doInBackground signature = " + signature);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnValue;
        }
    }

    private static void applyStickers(final StickerLoader stickerLoader, final String signature, final List stickers) {
        stickerLoader.updateStickers(signature, stickers);
    }

    public StickerLoader(@NonNull final String categoryId) {
        this.categoryId = categoryId;
        listeners = new ArrayList<>();
        stickerSet = new HashSet<>();
    }

    /**
     * Removing before adding keeps each listener at most once and moves a re-added listener to the
     * end of the notify order.
     */
    public void addListener(final StickersListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void loadStickers() {
        // A new task starts only when none exists or the last one has finished; calls made while a
        // task is pending or running do nothing, and that task's result serves them all.
        if (stickerLoadTask == null || AsyncTask.Status.FINISHED.equals(stickerLoadTask.getStatus())) {
            stickerLoadTask = new StickerLoadTask() {
                @Override
                protected void onPostExecute(final ReturnValue returnValue) {
                    super.onPostExecute(returnValue);
                    if (returnValue != null) {
                        applyStickers(StickerLoader.this, returnValue.signature, returnValue.stickers);
                    }
                }
            };
            // The category id becomes params[0] in doInBackground.
            stickerLoadTask.executeOnExecutor(StickersManager.getInstance().getExecutor(), categoryId);
        }
    }

    public void removeListener(final StickersListener listener) {
        listeners.remove(listener);
    }

    private void updateStickers(final String signature, final List<Sticker> stickers) {
        // An equal signature means the same icons in the same order, so nothing is replaced and no
        // listener is called.
        if (!signature.equals(this.signature)) {
            final StickerHistory stickerHistory = StickerHistory.getInstance();
            final Set<String> oldSet = stickerSet;
            stickerSet = new HashSet<>();
            for (Sticker sticker : stickers) {
                stickerSet.add(sticker.getIcon().toString());
            }
            // drop history entries for stickers that are no longer available
            for (String old : oldSet) {
                if (!stickerSet.contains(old)) {
                    stickerHistory.remove(old);
                }
            }

            // The history is saved after every change, even when no entry was removed.
            stickerHistory.dumpToFile();

            this.stickers = stickers;
            this.signature = signature;
            // Listeners run after both fields are updated, so a listener that calls getStickers
            // already sees the new list.
            for (StickersListener listener : listeners) {
                listener.onStickersUpdate(categoryId, stickers);
            }
        }
    }
}
