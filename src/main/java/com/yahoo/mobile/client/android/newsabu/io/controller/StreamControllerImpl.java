/*
 * Turns stream, bookmark, follow, poll and questionnaire requests into Intents addressed to
 * ProcessorService and starts them through ServiceUtils, so the actual work runs in that service
 * and not in the caller. Each dispatching method builds an Intent from an action string and
 * extras, sometimes adds the signed-in account's GUID through putUser, and hands it to
 * startServiceSafely; no public method returns a result. clearStreamIfExpired is the one public
 * method that starts no service: it compares a stored refresh timestamp in SharedStore with the
 * clock and clears the stream provider and image cache when the timestamp is stale. The context
 * and provider helper are looked up once in the constructor and shared by every method.
 */
package com.yahoo.mobile.client.android.newsabu.io.controller;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.io.processor.SmartContentProcessor;
import com.yahoo.mobile.client.android.newsabu.io.service.ProcessorService;
import com.yahoo.mobile.client.android.newsabu.io.service.ServiceUtils;
import com.yahoo.mobile.client.android.newsabu.model.WidgetGroup;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.provider.StreamProviderHelper;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StreamControllerImpl implements StreamController {

    /**
     * Application context from HomerunApplication, used both as the Intent's package context and
     * to start the service.
     */
    private Context context;
    /**
     * Read only by clearStreamIfExpired; every other method goes through ProcessorService instead.
     */
    private StreamProviderHelper contentProvider;

    // Load contents every 6 hours.
    private static final long REFRESH_FREQUENCY_IN_MS = 6 * 60 * 60 * 1000;

    private static final String TAG = "StreamControllerImpl";

    /**
     * Both fields are resolved here once, so the factory and application context must already be
     * available when an instance is created.
     */
    public StreamControllerImpl() {
        contentProvider = ContentProviderFactory.getContentProvider();
        context = HomerunApplication.getAppContext();
    }

    /**
     * Joins with commas through commons-lang, e.g. ["a","b","c"] becomes "a,b,c"; an empty list
     * gives "" and a null list gives null.
     */
    private String getParameterizedUuids(List<String> ids) {
        return StringUtils.join(ids, ",");
    }

    /**
     * Adds "key_user" only when an account exists and its GUID is non-empty; otherwise the extra
     * is left out entirely rather than set to null or "".
     */
    private void putUser(Intent intent) {
        IAccount account = HomerunAccountManager.getInstance().getAccount();
        String user = null;
        if (account != null) {
            user = account.getGUID();
        }
        if (!StringUtils.isEmpty(user)) {
            intent.putExtra("key_user", user);
        }
    }

    /**
     * The boolean from ServiceUtils is discarded by every caller in this class, so a failed start
     * is silent from the caller's point of view.
     */
    private static boolean startServiceSafely(Context context, Intent serviceIntent) {
        return ServiceUtils.startServiceSafely(context, serviceIntent);
    }

    /**
     * Marked "single_in_pool" and tagged with the user, like the other bookmark and follow-list
     * calls.
     */
    @Override
    public void addBookmark(String uuid, String type) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK");
        intent.putExtra("key_content_uuid", uuid);
        intent.putExtra("key_content_type", type);
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * A null or empty capTerms is sent as "", so the service always receives a non-null string for
     * "key_cap_terms".
     */
    @Override
    public void addFollow(String uuid, String type, @Nullable String capTerms) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW");
        intent.putExtra("key_content_uuid", uuid);
        intent.putExtra("key_type", type);
        intent.putExtra("key_cap_terms", StringUtils.isEmpty(capTerms) ? "" : capTerms);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * The timestamp is read and written under "key_last_refresh_timestamp" and is measured on the
     * elapsedRealtime clock, not wall-clock time.
     */
    @Override
    public void clearStreamIfExpired() {
        Log.d(TAG, "Checking to see if contents have expired.");

        // If the app has been updated or first install, clear the stream and other caches.
        long lastRefreshTimeStamp;
        // After an upgrade or fresh install the stored value is reset to 0 and the local copy
        // follows, so the expiry test below compares against zero.
        if (HomerunApplication.isAppUpgradedOrFreshInstall()) {
            SharedStore.getInstance().setLong("key_last_refresh_timestamp", 0);
            lastRefreshTimeStamp = 0;
        } else {
            lastRefreshTimeStamp = SharedStore.getInstance().getLong("key_last_refresh_timestamp", 0);
        }

        // elapsedRealtime counts from boot, so after a reboot "now" can be smaller than the stored
        // value; the first half of the test treats that case as expired.
        long now = SystemClock.elapsedRealtime();
        // With a 6-hour window of 21,600,000 ms: stored 1,000,000 and now 22,600,000 gives a
        // difference of 21,600,000, which is not below the limit, so the stream is cleared.
        if (now < lastRefreshTimeStamp || now - lastRefreshTimeStamp >= REFRESH_FREQUENCY_IN_MS) {
            contentProvider.clearStream();
            ImageFetcher.getInstance().clearChache();
            // Written only when a clear actually happens, so the next 6-hour window is counted
            // from this clear rather than from the last check.
            SharedStore.getInstance().setLong("key_last_refresh_timestamp", now);
        }
    }

    /**
     * The offset is passed through as an int extra; the request is marked single_in_pool and
     * carries the user.
     */
    @Override
    public void fetchBookmarks(int offset) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK");
        intent.putExtra("key_offset", offset);
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * Neither a user nor single_in_pool is attached to this request.
     */
    @Override
    public void fetchContentByAlias(String type, String alias) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS");
        intent.putExtra("key_type", type);
        intent.putExtra("key_alias", alias);
        startServiceSafely(context, intent);
    }

    @Override
    public void fetchFollowProvider(int offset) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER");
        intent.putExtra("key_offset", offset);
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    @Override
    public void fetchFollowTag(int offset) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG");
        intent.putExtra("key_offset", offset);
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    @Override
    public void fetchFollows(int offset) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW");
        intent.putExtra("key_offset", offset);
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * Sends only the link URL; no user is attached.
     */
    @Override
    public void fetchHostedContent(String linkUrl) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT");
        intent.putExtra("key_content_link", linkUrl);
        startServiceSafely(context, intent);
    }

    /**
     * Sends only the content uuid under "key_content_uuid".
     */
    @Override
    public void fetchPollVotes(String uuid) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_POLL_VOTES");
        intent.putExtra("key_content_uuid", uuid);
        startServiceSafely(context, intent);
    }

    /**
     * Carries the provider uuid plus an int offset, with no user attached.
     */
    @Override
    public void fetchProviderContents(String providerUuid, int offset) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS");
        intent.putExtra("key_provider_uuid", providerUuid);
        intent.putExtra("key_offset", offset);
        startServiceSafely(context, intent);
    }

    /**
     * The timestamp travels as a String, not a long, and "key_interrupt_if_running" is true here
     * but false in startRefreshStream.
     */
    @Override
    public void fetchRelevantNews(String uuid, String type, String id, long timestamp) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS");
        intent.putExtra("key_content_uuid", uuid);
        intent.putExtra("key_type", type);
        intent.putExtra("key_category_id", id);
        intent.putExtra("key_timestamp", String.valueOf(timestamp));
        intent.putExtra("key_interrupt_if_running", true);
        startServiceSafely(context, intent);
    }

    /**
     * The Category object itself is put into the extras, so it has to be a type Intent extras can
     * hold.
     */
    @Override
    public void fetchStreamRelated(Category category) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED");
        intent.putExtra("key_category_obj", category);
        startServiceSafely(context, intent);
    }

    /**
     * Carries the tag string and an int offset, with no user attached.
     */
    @Override
    public void fetchTagContents(String tag, int offset) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS");
        intent.putExtra("key_tag", tag);
        intent.putExtra("key_offset", offset);
        startServiceSafely(context, intent);
    }

    /**
     * The slot object is passed as an extra in the same way as Category in fetchStreamRelated.
     */
    @Override
    public void fetchWidgetSlot(WidgetGroup.Slot slot) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT");
        intent.putExtra("key_slot", slot);
        startServiceSafely(context, intent);
    }

    /**
     * No user is attached, unlike the other account-related requests.
     */
    @Override
    public void handleUserSignOut() {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_HANDLE_USER_SIGNOUT");
        intent.putExtra("single_in_pool", true);
        startServiceSafely(context, intent);
    }

    /**
     * A null or empty list returns before any Intent is built, so no service start happens.
     */
    @Override
    public void queryFollowStatus(List<String> uuids) {
        if (uuids == null || uuids.size() == 0) {
            return;
        }
        // Builds the same comma form as getParameterizedUuids, e.g. ["x","y"] becomes "x,y"; a
        // single element is sent without any comma.
        StringBuilder buffer = new StringBuilder();
        buffer.append(uuids.get(0));
        for (int i = 1; i < uuids.size(); i++) {
            buffer.append(",");
            buffer.append(uuids.get(i));

        }
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS");
        intent.putExtra("key_content_uuid", buffer.toString());
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * Single-item removal, sent with single_in_pool and the user.
     */
    @Override
    public void removeBookmark(String uuid) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK");
        intent.putExtra("key_content_uuid", uuid);
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * The ids are joined into one comma-separated string under "key_content_ids"; a null list
     * therefore sends a null extra.
     */
    @Override
    public void removeBookmarks(List<String> contentIds) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST");
        intent.putExtra("key_content_ids", getParameterizedUuids(contentIds));
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    @Override
    public void removeFollow(String uuid) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW");
        intent.putExtra("key_content_uuid", uuid);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * Type 1 maps to the follow batch action, 2 to the provider batch and 3 to the tag batch; any
     * other value returns without starting the service.
     */
    @Override
    public void removeFollowsBatch(List<String> ids, int type) {
        Intent intent = new Intent(context, ProcessorService.class);
        switch (type) {
            case 1:
                intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH");
                break;
            case 2:
                intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_PROVIDER_BATCH");
                break;
            case 3:
                intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_TAG_BATCH");
                break;
            default:
                return;
        }
        intent.putExtra("key_content_ids", getParameterizedUuids(ids));
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * The expiry is sent as a String under "key_timestamp", the same key that the refresh calls
     * use.
     */
    @Override
    public void removeProcessor(long expiry) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_REMOVE_PROCESSOR");
        intent.putExtra("key_timestamp", String.valueOf(expiry));
        startServiceSafely(context, intent);
    }

    /**
     * The target ids are comma-joined under "key_content_uuid", the same key that single-uuid
     * calls use.
     */
    @Override
    public void startInflateContents(String categoryId, List<String> toIds) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS");
        intent.putExtra("key_category_id", categoryId);
        intent.putExtra("key_content_uuid", getParameterizedUuids(toIds));
        startServiceSafely(context, intent);
    }

    /**
     * Sends only the category id under "key_category_id".
     */
    @Override
    public void startRefreshPolls(String cat_id) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS");
        intent.putExtra("key_category_id", cat_id);
        startServiceSafely(context, intent);
    }

    /**
     * contentsPriority travels under "key_count" and clearMainStream under "key_refresh"; the
     * timestamp is converted to a String.
     */
    @Override
    public void startRefreshStream(Category category, int contentsPriority, boolean clearMainStream, long timeStamp) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM");
        intent.putExtra("key_category_obj", category);
        intent.putExtra("key_count", contentsPriority);
        intent.putExtra("key_refresh", clearMainStream);
        intent.putExtra("key_timestamp", String.valueOf(timeStamp));
        intent.putExtra("key_interrupt_if_running", false);
        startServiceSafely(context, intent);
    }

    /**
     * Carries only the user and single_in_pool, with no other data.
     */
    @Override
    public void syncBookmarks() {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK");
        intent.putExtra("single_in_pool", true);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * Sends the uuid, subscription flag and title together with the user.
     */
    @Override
    public void updateFollowSubscription(String uuid, boolean subscribed, String title) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW");
        intent.putExtra("key_content_uuid", uuid);
        intent.putExtra("key_is_subscribed", subscribed);
        intent.putExtra("key_content_title", title);
        putUser(intent);
        startServiceSafely(context, intent);
    }

    /**
     * The choice id is an int stored under "key_content_ids", the key that other calls use for
     * comma-joined strings, so the type of that extra depends on the action.
     */
    @Override
    public void votePollChoice(String content_uuid, int id) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction("com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE");
        intent.putExtra("key_content_uuid", content_uuid);
        intent.putExtra("key_content_ids", id);
        startServiceSafely(context, intent);
    }

    /**
     * The action constant comes from ProcessorService instead of a literal string.
     */
    @Override
    public void fetchCardNews(String uuid) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction(ProcessorService.ACTION_FETCH_CARD_NEWS);
        intent.putExtra("key_content_uuid", uuid);
        startServiceSafely(context, intent);
    }

    /**
     * Tags are passed as a single string, with a resize flag and an ordering key.
     */
    @Override
    public void fetchCardNewsList(int offset, String tags, boolean needResize, String orderByKey) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction(ProcessorService.ACTION_FETCH_CARD_NEWS_LIST);
        intent.putExtra("key_offset", offset);
        intent.putExtra("key_tag", tags);
        intent.putExtra("key_resize", needResize);
        intent.putExtra("key_order_by_key", orderByKey);
        startServiceSafely(context, intent);
    }

    /**
     * Builds the common base for every smart-content request; each caller adds its own extras and
     * then starts the service itself.
     */
    private Intent newSmartContentIntent(int requestId, int requestType) {
        Intent intent = new Intent(context, ProcessorService.class);
        intent.setAction(ProcessorService.ACTION_REQUEST_SMART_CONTENT);
        intent.putExtra("key_request_id", requestId);
        intent.putExtra("key_request_type", requestType);
        return intent;
    }

    /**
     * Adds only the questionnaire id to the shared base Intent.
     */
    @Override
    public void fetchQuestionnaire(int requestId, String questionnaireId) {
        Intent intent = newSmartContentIntent(requestId, SmartContentProcessor.REQ_QUESTIONNAIRE);
        intent.putExtra("key_questionnaire_id", questionnaireId);
        startServiceSafely(context, intent);
    }

    /**
     * Same extras as fetchQuestionnaire; only the request type differs.
     */
    @Override
    public void fetchQuestionnaireStats(int requestId, String questionnaireId) {
        Intent intent = newSmartContentIntent(requestId, SmartContentProcessor.REQ_QUESTIONNAIRE_STATS);
        intent.putExtra("key_questionnaire_id", questionnaireId);
        startServiceSafely(context, intent);
    }

    /**
     * The type array is sent as an int[] extra, and categoryId may be null, in which case the
     * extra is still added with a null value.
     */
    @Override
    public void fetchQuestionnaireList(int requestId, int[] questionnaireTypes, @Nullable String categoryId, int offset, boolean isActiveOnly) {
        Intent intent = newSmartContentIntent(requestId, SmartContentProcessor.REQ_QUESTIONNAIRE_LIST);
        intent.putExtra("key_questionnaire_type", questionnaireTypes);
        intent.putExtra("key_category_id", categoryId);
        intent.putExtra("key_offset", offset);
        intent.putExtra("key_is_active_only", isActiveOnly);
        startServiceSafely(context, intent);
    }

    /**
     * Needs no extras beyond the request id and type set by newSmartContentIntent.
     */
    @Override
    public void fetchQuestionnaireCategoryList(int requestId) {
        startServiceSafely(context, newSmartContentIntent(requestId, SmartContentProcessor.REQ_CATEGORY_LIST));
    }

    /**
     * Both type and enableMultipleVote are sent as int extras, and the answer sheet travels as a
     * raw JSON string.
     */
    @Override
    public void answerQuestionnaire(int requestId, String questionnaireId, String resultId, String sheetJson, int type, int enableMultipleVote) {
        Intent intent = newSmartContentIntent(requestId, SmartContentProcessor.REQ_ANSWER_QUESTIONNAIRE);
        intent.putExtra("key_questionnaire_id", questionnaireId);
        intent.putExtra("key_result_id", resultId);
        intent.putExtra("key_sheet_json", sheetJson);
        intent.putExtra("key_type", type);
        intent.putExtra("key_enable_multiple_vote", enableMultipleVote);
        startServiceSafely(context, intent);
    }
}
