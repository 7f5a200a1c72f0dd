/*
 * Fetches the standard category list from /v2/config/category_info, caches it in memory and in the
 * content provider, and merges it into the user's stored section order. fetchCategories either
 * answers at once from the cache or queues the callback and starts one FetchCategoriesTask. The
 * task parses the response in doInBackground and updates SharedStore; onPostExecute then hands a
 * copy of the result to every queued callback and clears the queue. The single instance, the
 * categories field and the callbacks list are the state these parts share.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.Processor;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.store.SharedStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCategoryManager {
    public static NewsCategoryManager instance;
    public Context context;
    public StreamProviderHelper provider;
    public ArrayList<Category> categories;
    /**
     * Callbacks waiting on the current fetch; a non-empty list means a task has been started and
     * not yet delivered.
     */
    public List<FetchCallback> callbacks = new ArrayList<FetchCallback>();
    /**
     * Used for the first fetch only; it is shut down and cleared right after, so later fetches run
     * on AsyncTask's default executor.
     */
    public ExecutorService executor;

    /**
     * TYPE_SUCCESS means the fetched names differ from the stored SectionListDefault, TYPE_DONE
     * that they match, and TYPE_ERROR that the request or parsing failed.
     */
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_DONE = 2;

    public NewsCategoryManager(Context context) {
        this.context = context;
        provider = ContentProviderFactory.getContentProvider();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Created on the first call and kept with the Context passed then; later Contexts are ignored.
     */
    public static NewsCategoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewsCategoryManager(context);
        }
        return instance;
    }

    public void fetchCategories(final boolean refresh, final FetchCallback callback) {
        // A refresh or an empty cache goes to the network; otherwise the cached list is answered
        // synchronously on the caller's thread.
        if(refresh || categories == null) {
            if (callback != null) {
                synchronized (callbacks) {
                    callbacks.add(callback);
                }
            }
            // Only the call that queued the first callback starts a task; later callers join the
            // queue and are served by that task's onPostExecute. A null callback with an empty
            // queue leaves the size at 0, so no task starts.
            if (callbacks.size() == 1) {
                if (executor == null) {
                    new FetchCategoriesTask().execute();
                } else {
                    new FetchCategoriesTask().executeOnExecutor(executor);
                    executor.shutdown();
                    executor = null;
                }
            }
        } else {
            if(callback != null) {
                String value = SharedStore.getInstance().getString("SectionListDefault", "");
                String tmp = "";
                // Rebuilds the ;-joined name string kept as SectionListDefault, e.g. News and
                // Sports give News;Sports, and reports TYPE_DONE when it matches.
                for(int i=0; i<categories.size(); i++) {
                    Category cat = categories.get(i);
                    if(i!=0) tmp = tmp + ";";
                    tmp = tmp + cat.getDisplayName();
                }
                int status = TYPE_SUCCESS;
                if(tmp.equals(value)) {
                    status = TYPE_DONE;
                }
                callback.onGet(getCategories(), status);
            }
        }
    }
    
    public List<Category> getCacheCategories() {
        return provider.getStandardCategories();
    }
    
    public ArrayList<Category> getCategories() {
        // Shallow copy: callers may reorder or trim their list without touching the cache, but the
        // Category objects are shared. Throws NullPointerException if no fetch has succeeded yet.
        return (ArrayList<Category>) categories.clone();
    }
    
    public class FetchCategoriesTask extends AsyncTask<String, Integer, CategoryResult> {
        @Override
        public NewsCategoryManager.CategoryResult doInBackground(String... params) {
            CategoryResult result = null;
            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // The request carries the basic parameters plus the bucket parameter from
            // MyFollowBucketHelper.
            Processor.putBasicParams(nvps);
            MyFollowBucketHelper.putBucketParams(context, nvps);
            HrGetRequest request = new HrGetRequest("/v2/config/category_info", nvps, false);
            try {
                JSONObject jsonObject = request.responseData();
                NewsLog.d("NewsCategoryManager", "Actually accessing /v2/config/category_info");
                
                // Sections are read in the order space_id, widget_groups, campaign_info,
                // standard_categories. A missing key throws and lands in the catch, but steps that
                // already ran keep their effects.
                JSONObject spaceId = jsonObject.getJSONObject("space_id").getJSONArray(
                        "result").getJSONObject(0);
                SpaceID.saveSpaceIds(spaceId.getLong("list"), spaceId.getLong("content"));

                HashMap<String, WidgetGroup> widgetGroups = new HashMap<String, WidgetGroup>();
                JSONArray wgsJA = jsonObject.getJSONObject("widget_groups").getJSONArray("result");
                for (int i = 0, len = wgsJA.length(); i < len; i++) {
                    WidgetGroup wg = new WidgetGroup();
                    wg.fillFromJson(wgsJA.getJSONObject(i));
                    // Groups are keyed by id, so a later group with the same id replaces an
                    // earlier one.
                    widgetGroups.put(wg.getId(), wg);
                }
                provider.putWidgetGroups(widgetGroups);

                // fill campaign
                JSONObject campaginInfo = jsonObject.getJSONObject("campaign_info").getJSONArray(
                        "result").getJSONObject(0);
                BaseCampaignHelper.initCampaign(campaginInfo.getBoolean("show"));

                ArrayList<String> dislayNames = new ArrayList<String>();

                ArrayList<Category> list = new ArrayList<Category>();
                String tmp = "";
                JSONArray arr = jsonObject.getJSONObject("standard_categories").getJSONArray(
                        "result");
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    Category cat = new Category();
                    cat.setType(1);
                    cat.fillFromJson(arr.getJSONObject(i));
                    list.add(cat);
                    dislayNames.add(cat.getDisplayName());
                    if(i!=0) tmp = tmp + ";";
                    tmp = tmp + cat.getDisplayName();
                }
                // Stored under type 1, the same type set on each category above.
                provider.putCategories(1, list);
                String value = SharedStore.getInstance().getString("SectionListDefault", "");
                // When the names match the stored default, SectionList is left alone and the
                // result is TYPE_DONE.
                if(!tmp.equals(value)) {
                    String sectionList = SharedStore.getInstance().getString("SectionList", "");
                    List<String> edists =
                            new ArrayList<String>(Arrays.asList(value.split(";")));
                    for(int i=0; i<edists.size(); i++) {
                        edists.set(i, edists.get(i) + ",1");
                    }
                    String edistsStr = StringUtils.join(edists, ";");
                    List<String> sects = null;
                    // SectionList entries are name,flag. If it equals the old default with ,1 on
                    // each name, it was never changed, so it is replaced by the new names, each
                    // with ,1. Example: old default A;B, SectionList A,1;B,1 and new names A;C
                    // give A,1;C,1.
                    if(sectionList.equals(edistsStr)) {
                        sects =
                                new ArrayList<String>(Arrays.asList(tmp.split(";")));
                        for(int i=0; i<sects.size(); i++) {
                            sects.set(i, sects.get(i) + ",1");
                        }
                    } else {
                        // Otherwise the user's order and flags are kept: names no longer served
                        // are dropped and new names are appended with ,1. Example: SectionList
                        // B,1;A,0 with new names A;C gives A,0;C,1.
                        sects =
                                new ArrayList<String>(Arrays.asList(sectionList.split(";")));
                        for(int i=0; i<sects.size(); i++) {
                            String name = sects.get(i).split(",")[0];
                            int index = dislayNames.indexOf(name);
                            if(index <= -1) {
                                // i-- makes the loop recheck the entry that shifted into the
                                // removed slot.
                                sects.remove(i--);
                            } else {
                                // Removing the matched name drops any later entry with the same
                                // name, and what remains in dislayNames is exactly the names still
                                // to append.
                                dislayNames.remove(index);
                            }
                        }
                        for(String s : dislayNames) {
                            sects.add(s + ",1");
                        }
                    }
                    String newSectionList = StringUtils.join(sects, ";");
                    SharedStore.getInstance().setString("SectionList", newSectionList);
                    // The new default is saved so the next fetch compares against this response.
                    SharedStore.getInstance().setString("SectionListDefault", tmp);
                    categories = list;
                    result = new CategoryResult(list, TYPE_SUCCESS);
                } else {
                    categories = list;
                    result = new CategoryResult(list, TYPE_DONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NewsLog.e("NewsCategoryManager", "exception happened during processing category_info: " + e.getMessage());

                // On error, categories keeps its earlier value and callbacks receive a null list.
                result = new CategoryResult(null, TYPE_ERROR);
            }
            return result;
        }

        @Override
        public void onPostExecute(NewsCategoryManager.CategoryResult categoryResult) {
            super.onPostExecute(categoryResult);
            // Runs on the main thread. Each callback gets its own copy, and the queue is cleared
            // under the same lock so the next fetchCategories call starts a new task.
            synchronized(callbacks) {
                for(FetchCallback callback : callbacks) {
                    if(categoryResult.categories != null) {
                        callback.onGet((ArrayList<Category>) categoryResult.categories.clone(), categoryResult.status);
                    } else {
                        callback.onGet(null, categoryResult.status);
                    }
                }
                callbacks.clear();
            }
        }
    }
    
    /**
     * Carries the list and status from doInBackground to onPostExecute.
     */
    public class CategoryResult{
        public ArrayList<Category> categories;
        public int status;
        
        public CategoryResult(ArrayList<Category> list, int type) {
            categories = list;
            status = type;
        }
    }

    public interface FetchCallback {
        /**
         * type is one of the TYPE_ constants; list is null on TYPE_ERROR.
         */
        public void onGet(ArrayList<Category> list, int type);
    }

}
