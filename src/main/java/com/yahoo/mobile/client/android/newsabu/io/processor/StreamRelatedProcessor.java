/*
 * Fetches the related-content feed for one category, sorts its parts into smart top, widget groups
 * and a sub-category list, and caches each non-empty part through the stream provider. doProcess
 * builds the request, then parses the response in three independent steps, each in its own try
 * block, so a failure in one part does not stop the others. The parsed parts are kept in instance
 * fields that the broadcast helpers read. A success broadcast is sent when at least one part has
 * content, and a failure broadcast only when every part came back empty or missing.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.WidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.SmartTop;
import com.yahoo.mobile.client.android.newsabu.model.content.SubCategoryList;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.JsonUtils;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamRelatedProcessor extends Processor {
    private static final String TAG = "StreamRelatedProcessor";

    /**
     * The %s is filled with the category id, so a category whose id is abc is fetched from
     * /v2/newsfeed/related/abc.
     */
    private static final String URI = "/v2/newsfeed/related/%s";

    private Category category;
    private StreamProviderHelper streamProvider;
    /**
     * These lists and the two fields below hold the results of the latest doProcess call;
     * broadcastSuccess reads them directly instead of taking them as arguments.
     */
    private ArrayList<WidgetItem> smartTopWidgets;
    private ArrayList<WidgetItem> shortcutWidgets;
    private ArrayList<WidgetItem> middleWidgets;
    private ArrayList<WidgetItem> streamWidgets;

    private SmartTop smartTop;
    private SubCategoryList subCategoryList;

    public StreamRelatedProcessor() {
        streamProvider = ContentProviderFactory.getContentProvider();
    }

    private void broadcastFailure(Context context) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_FAILURE");
        // The failure broadcast carries only the category, so receivers can tell which request
        // failed.
        intent.putExtra("key_category_obj", category);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(Context context) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_SUCCESS");
        // Any of the extras below may be null when that part was missing or empty; only the
        // combination of all of them being absent is reported as failure.
        intent.putExtra("key_category_obj", category);

        intent.putExtra("key_smart_top_content_list", smartTop);
        intent.putParcelableArrayListExtra("key_widgets_for_smart_top", smartTopWidgets);
        intent.putParcelableArrayListExtra("key_widgets_for_shortcut", shortcutWidgets);
        intent.putParcelableArrayListExtra("key_widgets_for_middle", middleWidgets);
        intent.putParcelableArrayListExtra("key_widgets_for_stream", streamWidgets);

        intent.putExtra("key_sub_category_list", subCategoryList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds the four widget lists from the "widgets.result" array, putting each widget in the
     * list named by its ui_container value.
     */
    private void parseWidgetsAndCreateLists(JSONObject response) throws JSONException {
        // The lists are created before the empty check, so after this call none of them is null.
        // If a JSON error stops the loop part way, the widgets sorted so far stay in the lists and
        // the caller still stores them.
        smartTopWidgets = new ArrayList<>();
        shortcutWidgets = new ArrayList<>();
        middleWidgets = new ArrayList<>();
        streamWidgets = new ArrayList<>();
        if (response == null || response.length() == 0)  {
            return;
        }
        JSONObject widgetsJson = JsonUtils.getJSONObject(response, "widgets");
        JSONArray resultJsonArray = JsonUtils.getJSONArray(widgetsJson, "result");
        if (resultJsonArray != null) {
            int numberOfWidget = resultJsonArray.length();
            for (int i = 0; i < numberOfWidget; i++) {
                JSONObject widgetJson = resultJsonArray.getJSONObject(i);
                WidgetItem item = WidgetItem.newInstanceByJson(widgetJson);
                // Widgets that WidgetItem cannot build from their JSON are skipped without a log
                // entry.
                if (item == null) {
                    continue;
                }
                String uiContainer = item.getUiContainer();
                if (StringUtils.isEmpty(uiContainer)) {
                    NewsLog.w(TAG, "Drop widget because its empty ui_container");
                    continue;
                }
                // For example, three widgets with containers "middle", "stream" and "footer" give
                // one middle widget and one stream widget, and the "footer" widget is dropped with
                // a warning.
                switch (uiContainer) {
                    case "smarttop":
                        smartTopWidgets.add(item);
                        break;
                    case "shortcut":
                        shortcutWidgets.add(item);
                        break;
                    case "middle":
                        middleWidgets.add(item);
                        break;
                    case "stream":
                        streamWidgets.add(item);
                        break;
                    default:
                        NewsLog.w(TAG, new StringBuilder("Drop widget because unknown ui_container: ").append(uiContainer).append(", id: ").append(item.getId()).append(", type: ").append(item.getType()).toString());
                        break;
                }
            }
        }
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        // The category from the intent supplies the id used in the URL, in the log messages and as
        // the cache key.
        category = intent.getParcelableExtra("key_category_obj");

        List<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);
        params.add(new NameValuePair("resolve_nonhosted", "true"));
        // When the category parameters yield no region string, the request is built without one.
        String region = CategoryParamUtil.create(category.getParameters());
        HrGetRequest request;
        if (StringUtils.isEmpty(region)) {
            request = new HrGetRequest(String.format(URI, category.getId()), params);
        }
        else {
            request = new HrGetRequest(String.format(URI, category.getId()), params, region);
        }
        // The fields are reset on every call so that results left over from an earlier run on this
        // instance cannot reach the broadcast or the final check.
        smartTop = null;
        subCategoryList = null;
        smartTopWidgets = shortcutWidgets = middleWidgets = streamWidgets = null;
        try {
            // If the request itself throws, the outer catch handles it, every part stays null, and
            // the call ends in a failure broadcast.
            JSONObject response = request.responseData();
            try {
                smartTop = new SmartTop();
                smartTop.fillFromJson(response);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                NewsLog.e(TAG, "failed to get smart top for " + category.getId() + ", cause: " + ex.getMessage());
                smartTop = null;
            }
            finally {
                // Only a smart top with contents has its bookmark flags refreshed and is cached.
                // An empty one is set to null so that it counts as absent.
                if (smartTop != null && !smartTop.getContents().isEmpty()) {
                    streamProvider.updateIsSavedBookmark(smartTop.getContents());
                    streamProvider.putSmartTop(category.getId(), smartTop);
                } else {
                    smartTop = null;
                }
            }

            try {
                parseWidgetsAndCreateLists(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                NewsLog.e(TAG, "failed to get widgets for " + category.getId() + ", cause: " + ex.getMessage());
            } finally {
                // Each non-empty list is cached under its container name. Empty lists are not
                // written, so they leave any earlier cached widgets for that container in place.
                if (smartTopWidgets != null && !smartTopWidgets.isEmpty()) {
                    streamProvider.putWidgets(category.getId(), "smarttop", smartTopWidgets);
                }
                if (shortcutWidgets != null && !shortcutWidgets.isEmpty()) {
                    streamProvider.putWidgets(category.getId(), "shortcut", shortcutWidgets);
                }
                if (middleWidgets != null && !middleWidgets.isEmpty()) {
                    streamProvider.putWidgets(category.getId(), "middle", middleWidgets);
                }
                if (streamWidgets != null && !streamWidgets.isEmpty()) {
                    streamProvider.putWidgets(category.getId(), "stream", streamWidgets);
                }
            }

            try {
                subCategoryList = new SubCategoryList();
                subCategoryList.fillFromJson(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                NewsLog.e(TAG, "failed to get sub category list for " + category.getId() + ", cause: " + ex.getMessage());
                subCategoryList = null;
            } finally {
                // An empty sub-category list is treated like a failed parse and set to null.
                if (subCategoryList != null && !subCategoryList.getList().isEmpty()) {
                    streamProvider.putSubCategoryList(category.getId(), subCategoryList);
                } else {
                    subCategoryList = null;
                }
            }
        }
        catch (Exception ex) {
            NewsLog.e(TAG, new StringBuilder("failed to get stream related for ").append(category.getId()).append(", cause:").append(ex.getMessage()).toString());
            ex.printStackTrace();
        }
        // Failure is reported only when every part is null or empty; for example, a response with
        // just one stream widget still counts as success and returns 0.
        if (smartTop == null && (smartTopWidgets == null || smartTopWidgets.isEmpty()) && (shortcutWidgets == null || shortcutWidgets.isEmpty())
                && (middleWidgets == null || middleWidgets.isEmpty()) && (streamWidgets == null || streamWidgets.isEmpty()) && subCategoryList == null) {
            broadcastFailure(context);
            return -1;
        } else {
            broadcastSuccess(context);
            return 0;
        }
    }
}
