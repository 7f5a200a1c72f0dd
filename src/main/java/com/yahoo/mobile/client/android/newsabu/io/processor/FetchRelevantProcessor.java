/*
 * Gathers what is shown next to one article and reports it through one local broadcast. It fetches
 * enrichment data (relevant news, wiki search result, cap terms, provider info, recipe, related
 * videos, EcSignal and content meta info) and a view-also-view list. doProcess calls
 * fetchRelevantNews and then fetchViewAlsoView, and both store results in instance fields that
 * broadcastSuccess later reads, so both must finish before broadcasting. Each enrichment section
 * is parsed in its own try block, so one missing or malformed section does not stop the others.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.request.HrGetRequest;
import com.yahoo.mobile.client.android.newsabu.io.request.Request;
import com.yahoo.mobile.client.android.newsabu.model.content.BatchedContents;
import com.yahoo.mobile.client.android.newsabu.model.content.CapTerms;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentMetaInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.EcSignal;
import com.yahoo.mobile.client.android.newsabu.model.content.ProviderInfo;
import com.yahoo.mobile.client.android.newsabu.model.content.Recipe;
import com.yahoo.mobile.client.android.newsabu.model.content.WikiSearchResult;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.NewsLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchRelevantProcessor extends Processor {

    private static final String TAG = FetchRelevantProcessor.class.getSimpleName();

    private static final String URI_VIEW_ALSO_VIEW = "/v1/relevant_news/r12n_items";
    private static final String URI_ENRICHMENT = "/v2/content/enrichment";
    private static final String URI_VIDEO_ENRICHMENT = "/v3/content/video/enrichment";
    /**
     * Results written by the fetch methods and read only when broadcastSuccess builds its intent.
     */
    private CapTerms capTerms;
    private BatchedContents contents;
    private BatchedContents relatedVideos;
    private ProviderInfo providerInfo;
    private WikiSearchResult wikiSearchResult;
    private BatchedContents viewAlsoViewContents;
    private Recipe recipe;
    private EcSignal ecSignal;
    private ContentMetaInfo contentMetaInfo;

    private void broadcastFailure(Context context, String contentUuid) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_FAILURE");
        intent.putExtra("key_content_uuid", contentUuid);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Every result field goes into the intent even when null, so receivers must check each extra.
     */
    private void broadcastSuccess(Context context, String contentUuid) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS");
        intent.putExtra("key_content_uuid", contentUuid);
        intent.putExtra("key_content", contents);
        intent.putExtra("key_wiki_search", wikiSearchResult);
        intent.putExtra("key_cap_terms", capTerms);
        intent.putExtra("key_provider_info", providerInfo);
        intent.putExtra("key_viewAlsoView_content", viewAlsoViewContents);
        intent.putExtra("key_recipe", recipe);
        intent.putExtra("key_relative_video", relatedVideos);
        intent.putExtra("key_ec_signal", ecSignal);
        intent.putExtra("key_content_meta_info", contentMetaInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * parameters: cardtype, category_id, uuid
     */
    private boolean fetchRelevantNews(Intent intent) {
        // The category id only shapes the property.json list; uuid and card type are sent as
        // given.
        String contentUuid = intent.getStringExtra("key_content_uuid");
        String cardtype = intent.getStringExtra("key_type");
        String categoryId = intent.getStringExtra("key_category_id");
        ArrayList<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);
        params.add(new NameValuePair("uuid", contentUuid));
        params.add(new NameValuePair("content_type", cardtype));
        params.add(new NameValuePair("property.json", getPropertiesParam(categoryId)));

        // Only the exact card type cavideo selects the v3 video enrichment endpoint; any other
        // value, including null, uses v2.
        boolean isVideoEnrichmentApi = "cavideo".equals(cardtype);

        String fetchRelevant = (isVideoEnrichmentApi) ? URI_VIDEO_ENRICHMENT : URI_ENRICHMENT;
        HrGetRequest getRequest = new HrGetRequest(fetchRelevant, params, false);
        // Stays null when the request throws, which skips all parsing and makes the method return
        // false.
        JSONObject data = null;
        try {
            data = getRequest.responseData();
        } catch (Exception e) {
            NewsLog.e(TAG, String.format("Unable to get stream data due to: %s", e.getMessage()));
            e.printStackTrace();
        }

        if (data != null) {
            try {
                // On failure contents is set to null, which removes it from the success check
                // below and skips its bookmark update.
                contents = new BatchedContents();
                contents.fillFromJson(data, "relevant_news");
            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to get relevant_news due to: %s", e.getMessage()));
                contents = null;
            }

            try {
                // A missing key makes getJSONObject throw, so the field is not reassigned and the
                // error is only logged.
                wikiSearchResult = new WikiSearchResult(data.getJSONObject("wiki_search_result"));
            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to get wiki_search_result due to: %s", e.getMessage()));
            }

            try {
                capTerms = new CapTerms(data.getJSONObject("cap_terms"));
            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to get cap_terms due to: %s", e.getMessage()));
            }
            // Editorial tags become capTerms when capTerms is null. They are passed to
            // appendToHead when capTerms exists and they have items, and dropped when they are
            // empty and capTerms exists.
            try {
                CapTerms editorialTags = new CapTerms(data.getJSONObject("editorial_tags"));
                if (capTerms == null) {
                    capTerms = editorialTags;
                } else if (editorialTags.getListSize() > 0) {
                    capTerms.appendToHead(editorialTags);
                }
            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to get editorial_tags due to: %s", e.getMessage()));
            }
            try {
                providerInfo = new ProviderInfo(data.getJSONObject("provider_info"));
            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to get provider_info due to: %s", e.getMessage()));
            }

            // Saved-bookmark flags are refreshed for relevant news only when it parsed and has
            // items.
            if (contents != null && !contents.getContents().isEmpty()) {
                ContentProviderFactory.getContentProvider()
                        .updateIsSavedBookmark(contents.getContents());
            }

            try {
                relatedVideos = new BatchedContents();
                relatedVideos.fillFromJson(data, "related_videos");
            } catch (Exception e) {
                NewsLog.e(TAG, String.format("Unable to get related videos due to: %s", e.getMessage()));
                relatedVideos = null;
            }

            // From here on only JSONException is caught (recipe, EcSignal, content meta info),
            // while the earlier blocks catch any Exception. An unchecked exception from these
            // constructors propagates out of doProcess.
            try {
                recipe = new Recipe(data.getJSONObject("recipe"));
            } catch (JSONException e) {
                e.printStackTrace();
                recipe = null;
            }

            try {
                ecSignal = new EcSignal(data.getJSONObject("ec_signal"));
            } catch (JSONException e) {
                e.printStackTrace();
                ecSignal = null;
            }

            try {
                contentMetaInfo = new ContentMetaInfo(data.getJSONObject("content_meta_info"));
            } catch (JSONException e) {
                NewsLog.e(TAG, String.format("Unable to get content_meta_info due to: %s", e.getMessage()));
            }

            // One parsed section is enough. For example, a response whose only usable section is
            // provider_info still returns true and leads to a success broadcast.
            return contents != null
                    || wikiSearchResult != null
                    || capTerms != null
                    || providerInfo != null
                    || recipe != null
                    || relatedVideos != null
                    || ecSignal != null
                    || contentMetaInfo != null;
        }
        return false;
    }

    private boolean fetchViewAlsoView(Intent intent) {
        // Only the uuid is sent, together with a fixed count of 5.
        String contentUuid = intent.getStringExtra("key_content_uuid");

        ArrayList<NameValuePair> params = new ArrayList<>();
        putBasicParams(params);
        params.add(new NameValuePair("count", "5"));
        params.add(new NameValuePair("uuid", contentUuid));
        Request getRequest = new HrGetRequest(URI_VIEW_ALSO_VIEW, params);
        // A new batch is assigned before the request, so even when fillData throws, the field
        // holds this batch rather than one from an earlier call.
        viewAlsoViewContents = new BatchedContents();
        try {
            getRequest.fillData(viewAlsoViewContents);
        } catch (Exception e) {
            NewsLog.e(TAG, String.format("Unable to get view-also-view stream data due to: %s",
                    e.getMessage()));
            e.printStackTrace();
            return false;
        }

        // Bookmark flags are updated only for a non-empty list; an empty but successful fetch
        // still returns true.
        if (!viewAlsoViewContents.getContents().isEmpty()) {
            ContentProviderFactory.getContentProvider()
                    .updateIsSavedBookmark(viewAlsoViewContents.getContents());
        }
        return true;
    }

    /**
     * Builds the property.json array for a category. A null or empty id gives ["news"]; any other
     * id starts with news unless it is house, then region-specific names follow. Examples: TW with
     * topstories gives
     * ["news","celebrity","sports","finance","tech","autos","travel","realestate"], TW with house
     * gives ["realestate"], HK with house gives [], and outside TW and HK every non-house id gives
     * ["news"].
     */
    private static String getPropertiesParam(String categoryId) {
        if (StringUtils.isEmpty(categoryId)) {
            return "[\"news\"]";
        }

        JSONArray json = new JSONArray();
        if (!"house".equals(categoryId)) {
            json.put("news");
        }

        // TW is tested first, so the HK mapping applies only when isTW is false.
        if (HomerunApplication.isTW()) {
            if ("topstories".equals(categoryId)) {
                json.put("celebrity")
                        .put("sports")
                        .put("finance")
                        .put("tech")
                        .put("autos")
                        .put("travel")
                        .put("realestate");
            } else if ("entertainment".equals(categoryId)) {
                json.put("celebrity");
            } else if ("sports".equals(categoryId)) {
                json.put("sports");
            } else if ("house".equals(categoryId)) {
                json.put("realestate");
            } else if ("movies".equals(categoryId)) {
                json.put("movies");
            } else if ("style".equals(categoryId)) {
                json.put("fashion");
            } else if ("autos".equals(categoryId)) {
                json.put("autos");
            } else if ("finance".equals(categoryId)) {
                json.put("finance");
            } else if ("technology".equals(categoryId)) {
                json.put("tech");
            } else if ("travel".equals(categoryId)) {
                json.put("travel");
            }
        } else if (HomerunApplication.isHK()) {
            if ("finance".equals(categoryId)) {
                json.put("finance");
            } else if ("entertainment".equals(categoryId)) {
                json.put("celebrity");
            } else if ("sports".equals(categoryId)) {
                json.put("sports");
            } else if ("style".equals(categoryId)) {
                json.put("style");
            }
        }

        // JSONArray.toString produces compact text with no spaces, such as ["news","sports"].
        return json.toString();
    }

    @Override
    public int doProcess(Context context, Intent intent) throws IOException, JSONException {
        // Enrichment runs first, and its result alone picks the broadcast action.
        boolean contentSuccess = fetchRelevantNews(intent);
        // Runs even when enrichment failed. Its return value is ignored, and its batch reaches
        // receivers only inside a success broadcast.
        fetchViewAlsoView(intent);
        String contentUuid = intent.getStringExtra("key_content_uuid");
        if (contentSuccess) {
            broadcastSuccess(context, contentUuid);
        } else {
            broadcastFailure(context, contentUuid);
        }
        // Returns 0 on both branches, so callers learn the outcome only from the broadcast action.
        return 0;
    }

}
