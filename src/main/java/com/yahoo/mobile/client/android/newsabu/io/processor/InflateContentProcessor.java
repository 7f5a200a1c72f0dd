/*
 * Fetches full contents for a comma-separated list of uuids, appends them to the stored stream of
 * a category and updates their saved-bookmark flags. It then broadcasts the contents together with
 * the requested uuids that the server did not return. The uuids and categoryId are read into
 * fields at the start of doProcess and read again by inflateContents and both broadcast methods.
 * Those calls must therefore follow getExtrasFromIntent, and concurrent calls on one instance
 * would overwrite each other's values. Any exception inside doProcess's try, whether from the
 * network, parsing or the provider, is logged and becomes a failure broadcast.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.common.http.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InflateContentProcessor extends Processor {
    private static final String TAG = InflateContentProcessor.class.getSimpleName();

    private static final String URI = "/v1/newsitems";

    /**
     * Obtained once, when the processor is constructed, and used for every doProcess call.
     */
    private StreamProviderHelper contentProvider;

    /**
     * The raw comma-separated list exactly as received. It is sent as-is and echoed back in both
     * broadcasts.
     */
    @Nullable
    private String uuids;
    /**
     * Never null after getExtrasFromIntent, because a missing extra becomes "".
     */
    private String categoryId;


    public InflateContentProcessor(Context context) {
        contentProvider = ContentProviderFactory.getContentProvider();
    }


    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        // Must run first, because every later step reads the fields it sets.
        getExtrasFromIntent(intent);

        try {
            ArrayList<String> requiredUuids;
            // For example, "a,b,c" gives [a, b, c]. A null list gives an empty list, so no uuid
            // can be reported missing, though the request is still made with a null uuid value.
            if (uuids != null) {
                String[] split = uuids.split(",");
                requiredUuids = new ArrayList<>(split.length);
                for (int i = 0; i < split.length; i++) {
                    requiredUuids.add(split[i]);
                }
            } else {
                requiredUuids = new ArrayList<>();
            }


            BatchedContents c = inflateContents(uuids);

            for (Content content : c.getContents()) {
                // remove drops one matching entry per returned item. If a, b and c are requested
                // and a and c come back, "missing" is [b]. If a uuid is requested twice and
                // returned once, one copy stays listed.
                requiredUuids.remove(content.getUuid());
            }

            // The provider is touched only when something came back. Appending comes before the
            // bookmark update.
            if (c.getContents().size() > 0) {
                contentProvider.appendStream(categoryId, c.getContents());
                contentProvider.updateIsSavedBookmark(c.getContents());
            }

            // Success is reported even if every uuid is missing; the receiver learns about that
            // from key_error_uuids.
            broadcastSuccess(context, c.getContents(), requiredUuids);
            return Processor.CODE_SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, String.format("Unable to process contents due to: %s.", e.getMessage()));
            broadcastFailure(context);
            return Processor.CODE_FAILURE;
        }

    }

    /**
     * The list is copied into an ArrayList of Parcelable for the extra, which compiles only
     * because Content is Parcelable.
     */
    private void broadcastSuccess(Context context, List<Content> content, ArrayList<String> missing) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS");
        i.putExtra("key_category_id", categoryId);
        i.putExtra("key_content_uuid", uuids);
        i.putStringArrayListExtra("key_error_uuids", missing);
        i.putParcelableArrayListExtra("key_content", new ArrayList<Parcelable>(content));
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }

    private void broadcastFailure(Context context) {
        Intent i = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_FAILURE");
        i.putExtra("key_category_id", categoryId);
        i.putExtra("key_content_uuid", uuids);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context);
        bm.sendBroadcast(i);
    }


    /**
     * Fills the per-call fields. categoryId gets "" as the fallback so the comparisons and the
     * category parameter below never see null.
     */
    private void getExtrasFromIntent(Intent i) {
        this.uuids = i.getStringExtra("key_content_uuid");
        this.categoryId = i.getStringExtra("key_category_id");
        if (this.categoryId == null) {
            categoryId = "";
        }
    }

    /**
     * Fetch contents by specified key list.
     *
     * @param uuids comma separated uuid list
     */
    private BatchedContents inflateContents(String uuids) throws IOException, JSONException {
        // The basic parameters are not used here, so device and version are not sent; only lang
        // and region are added by hand.
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("uuid", uuids));
        params.add(new NameValuePair("lang", Processor.YQL_LANG));
        params.add(new NameValuePair("region", Processor.YQL_REGION));
        // "myfollow" is sent as an empty category, and any other id is sent unchanged.
        if ("myfollow".equals(categoryId)) {
            params.add(new NameValuePair("category", ""));
        } else {

            params.add(new NameValuePair("category", categoryId));
        }
        // "topstories" additionally asks for editorial items.
        if ("topstories".equals(categoryId)) {
            params.add(new NameValuePair("editorial", Boolean.toString(true)));
        }
        params.add(new NameValuePair("resolve_nonhosted", Boolean.toString(true)));
        HrGetRequest request = new HrGetRequest(URI, params);

        BatchedContents c = new BatchedContents();
        // fillData parses the response into c. Its exceptions propagate to the catch in doProcess.
        request.fillData(c);
        return c;
    }
}
