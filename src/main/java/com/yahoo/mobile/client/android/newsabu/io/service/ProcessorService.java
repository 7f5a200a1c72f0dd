/*
 * Routes each intent that this background service receives to a new Processor picked by the
 * intent's action string, and passes that processor the service and the intent so it can do the
 * work. onHandleIntent reads the action, getProcessor compares it with the request constants in a
 * fixed if-else chain, and an action with no match yields null and is dropped. Several related
 * actions share one processor class, so those processors get the whole intent, action included,
 * and must tell the cases apart themselves. The ACTION_ and KEY_ strings are a vocabulary shared
 * with other code, and the class keeps no fields besides these constants.
 */
package com.yahoo.mobile.client.android.newsabu.io.service;

import android.content.Intent;

import com.yahoo.mobile.client.android.newsabu.io.processor.BookmarksProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchCardNewsProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchCardStackListProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchContentByAliasProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchPollVotesProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchProviderContentProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchRelevantProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FetchTagContentProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.FollowsProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.HostedContentProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.InflateContentProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.PrivacySettingsProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.Processor;
import com.yahoo.mobile.client.android.newsabu.io.processor.RefreshPollsProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.RefreshStreamProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.SmartContentProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.StreamRelatedProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.UserSignOutProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.VotePollProcessor;
import com.yahoo.mobile.client.android.newsabu.io.processor.WidgetSlotProcessor;
import com.yahoo.mobile.client.share.logging.Log;

/**
 * A background service that dispatches intent actions to the matching {@link Processor}.
 */
@Deprecated
public class ProcessorService extends BackgroundIntentService {

    /**
     * Log tag from the class's simple name, so it reads ProcessorService and follows a rename of
     * the class.
     */
    private static final String TAG = ProcessorService.class.getSimpleName();

    // Actions for refreshing the news stream
    public static final String ACTION_REFRESH_STREAM =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM";
    /**
     * Only request actions such as ACTION_REFRESH_STREAM have a branch in getProcessor. Outcome
     * actions like this SUCCESS string and the FAILURE below have none, so an intent carrying one
     * that is sent to this service gets a null processor and does nothing.
     */
    public static final String ACTION_REFRESH_STREAM_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM_SUCCESS";
    public static final String ACTION_REFRESH_STREAM_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REFRESH_STREAM_FAILURE";
    /**
     * Grouped with the stream actions but it has no request counterpart, and getProcessor does not
     * match it.
     */
    public static final String ACTION_BOOKMARK_STATE_UPDATED =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_BOOKMARK_STATE_UPDATED";

    // Actions for reporting errors
    public static final String ACTION_ERROR_DATA =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ERROR_DATA";
    /**
     * Neither error action is tied to one request, and neither is dispatched here. They only name
     * outcomes for other code to compare against.
     */
    public static final String ACTION_ERROR_UNKNOWN =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ERROR_UNKNOWN";

    // Actions for inflating contents
    public static final String ACTION_INFLATE_CONTENTS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS";
    /**
     * Paired with ACTION_INFLATE_CONTENTS, which getProcessor maps to InflateContentProcessor, one
     * of the processors given the service in its constructor.
     */
    public static final String ACTION_INFLATE_CONTENTS_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_SUCCESS";
    public static final String ACTION_INFLATE_CONTENTS_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_INFLATE_CONTENTS_FAILURE";

    // Actions for fetching provider contents
    public static final String ACTION_FETCH_PROVIDER_CONTENTS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS";
    /**
     * Provider and tag fetches have separate request strings and separate processors,
     * FetchProviderContentProcessor and FetchTagContentProcessor, although their outcome strings
     * follow the same SUCCESS and FAILURE pattern.
     */
    public static final String ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_SUCCESS";
    public static final String ACTION_FETCH_PROVIDER_CONTENTS_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PROVIDER_CONTENTS_FAILURE";

    // Actions for fetching tag contents
    public static final String ACTION_FETCH_TAG_CONTENTS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS";
    /**
     * Outcome string for the tag fetch. Like every outcome here, it is matched only by exact
     * string equality in code outside this class.
     */
    public static final String ACTION_FETCH_TAG_CONTENTS_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_SUCCESS";
    public static final String ACTION_FETCH_TAG_CONTENTS_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_TAG_CONTENTS_FAILURE";

    // Actions for fetching new stories
    public static final String ACTION_FETCH_NEW_STORIES_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_NEW_STORIES_SUCCESS";

    // Actions for fetching stream related items
    public static final String ACTION_FETCH_STREAM_RELATED =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED";
    /**
     * ACTION_FETCH_STREAM_RELATED, declared just above, is dispatched to StreamRelatedProcessor,
     * which is built with no constructor arguments.
     */
    public static final String ACTION_FETCH_STREAM_RELATED_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_SUCCESS";
    public static final String ACTION_FETCH_STREAM_RELATED_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_STREAM_RELATED_FAILURE";

    // Actions for fetching new poll categories
    public static final String ACTION_FETCH_NEW_POLL_CATEGORIES_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_NEW_POLL_CATEGORIES_SUCCESS";
    /**
     * No request action for poll categories is declared here. Only these two outcome strings
     * exist, and getProcessor matches neither.
     */
    public static final String ACTION_FETCH_NEW_POLL_CATEGORIES_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_NEW_POLL_CATEGORIES_FAILURE";

    // Actions for fetching content by alias
    public static final String ACTION_FETCH_CONTENT_BY_ALIAS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS";
    /**
     * ACTION_FETCH_CONTENT_BY_ALIAS is dispatched to FetchContentByAliasProcessor. These two
     * strings are its outcomes.
     */
    public static final String ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_SUCCESS";
    public static final String ACTION_FETCH_CONTENT_BY_ALIAS_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CONTENT_BY_ALIAS_FAILURE";

    // Actions for fetching hosted content
    public static final String ACTION_FETCH_HOSTED_CONTENT =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT";
    /**
     * The hosted-content request goes to HostedContentProcessor, which has a single action of its
     * own, unlike the bookmark and follow processors.
     */
    public static final String ACTION_FETCH_HOSTED_CONTENT_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_SUCCESS";
    public static final String ACTION_FETCH_HOSTED_CONTENT_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_HOSTED_CONTENT_FAILURE";

    // Actions for recommend follow
    public static final String ACTION_RECOMMEND_FOLLOW_FINISHED =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_RECOMMEND_FOLLOW_FINISHED";

    // Actions for fetching widget item
    public static final String ACTION_FETCH_WIDGET_SLOT =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT";
    /**
     * ACTION_FETCH_WIDGET_SLOT maps to WidgetSlotProcessor. The recommend-follow string above has
     * no request counterpart and is not dispatched.
     */
    public static final String ACTION_FETCH_WIDGET_SLOT_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_SUCCESS";
    public static final String ACTION_FETCH_WIDGET_SLOT_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_WIDGET_SLOT_FAILURE";

    // Actions for user Sign out
    public static final String ACTION_HANDLE_USER_SIGNOUT =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_HANDLE_USER_SIGNOUT";

    // Actions for adding bookmark
    public static final String ACTION_ADD_BOOKMARK =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK";
    /**
     * ACTION_ADD_BOOKMARK is one of five bookmark requests, with remove, remove-list, sync and
     * fetch, that all go to a single BookmarksProcessor. Their SUCCESS and FAILURE strings are
     * outcomes only.
     */
    public static final String ACTION_ADD_BOOKMARK_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK_SUCCESS";
    public static final String ACTION_ADD_BOOKMARK_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_BOOKMARK_FAILURE";
    
    // Actions for removing bookmark
    public static final String ACTION_REMOVE_BOOKMARK =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK";
    /**
     * A single remove and a list remove are distinct request strings. getProcessor accepts both,
     * and both lead to the same BookmarksProcessor.
     */
    public static final String ACTION_REMOVE_BOOKMARK_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_SUCCESS";
    public static final String ACTION_REMOVE_BOOKMARK_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_FAILURE";
    public static final String ACTION_REMOVE_BOOKMARK_LIST =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST";
    public static final String ACTION_REMOVE_BOOKMARK_LIST_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_SUCCESS";
    public static final String ACTION_REMOVE_BOOKMARK_LIST_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_BOOKMARK_LIST_FAILURE";

    // Actions for syncing bookmarks
    public static final String ACTION_SYNC_BOOKMARK =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK";
    /**
     * Sync is dispatched like the other bookmark requests. The processor sees the same intent and
     * its action and cannot tell from the class alone which case it got.
     */
    public static final String ACTION_SYNC_BOOKMARK_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_SUCCESS";
    public static final String ACTION_SYNC_BOOKMARK_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_SYNC_BOOKMARK_FAILURE";

    // Actions for fetch bookmark
    public static final String ACTION_FETCH_BOOKMARK =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK";
    /**
     * Fetch is the fifth bookmark request accepted by getProcessor's bookmark branch.
     */
    public static final String ACTION_FETCH_BOOKMARK_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_SUCCESS";
    public static final String ACTION_FETCH_BOOKMARK_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_BOOKMARK_FAILURE";

    //Actions for following
    public static final String ACTION_ADD_FOLLOW =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW";
    /**
     * ACTION_ADD_FOLLOW is one of ten follow requests that all go to a single FollowsProcessor.
     * ACTION_SAVE_USER_INTERESTS, declared after this group, has no branch in getProcessor.
     */
    public static final String ACTION_ADD_FOLLOW_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_SUCCESS";
    public static final String ACTION_ADD_FOLLOW_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_ADD_FOLLOW_FAILURE";

    //save user interests
    public static final String ACTION_SAVE_USER_INTERESTS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_SAVE_USER_INTERESTS";

    //remove following item
    public static final String ACTION_REMOVE_FOLLOW =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW";
    public static final String ACTION_REMOVE_FOLLOW_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_SUCCESS";
    public static final String ACTION_REMOVE_FOLLOW_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_FAILURE";

    //remove following items in batch
    public static final String ACTION_REMOVE_FOLLOW_BATCH =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH";
    /**
     * Follow-batch outcome. The provider and tag batch removals below are separate request
     * strings, each listed in the follow branch of getProcessor.
     */
    public static final String ACTION_REMOVE_FOLLOW_BATCH_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_SUCCESS";
    public static final String ACTION_REMOVE_FOLLOW_BATCH_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_FAILURE";

    public static final String ACTION_REMOVE_FOLLOW_PROVIDER_BATCH =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_PROVIDER_BATCH";
    /**
     * The value puts BATCH before PROVIDER while the field name puts it after. Matching is on the
     * string value, so senders and listeners must use this constant, not a string typed from the
     * field name.
     */
    public static final String ACTION_REMOVE_FOLLOW_PROVIDER_BATCH_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_SUCCESS";
    public static final String ACTION_REMOVE_FOLLOW_PROVIDER_BATCH_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_PROVIDER_FAILURE";

    public static final String ACTION_REMOVE_FOLLOW_TAG_BATCH =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_TAG_BATCH";
    /**
     * As with the provider batch, the value reads BATCH_TAG while the field name reads TAG_BATCH.
     * Only the constant matches reliably.
     */
    public static final String ACTION_REMOVE_FOLLOW_TAG_BATCH_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_SUCCESS";
    public static final String ACTION_REMOVE_FOLLOW_TAG_BATCH_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REMOVE_FOLLOW_BATCH_TAG_FAILURE";


    //fetch following items
    public static final String ACTION_FETCH_FOLLOW =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW";
    /**
     * Fetch-follow outcome. ACTION_FETCH_FOLLOW itself is one of the ten actions routed to
     * FollowsProcessor.
     */
    public static final String ACTION_FETCH_FOLLOW_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_SUCCESS";
    public static final String ACTION_FETCH_FOLLOW_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_FAILURE";

    //query follow status
    public static final String ACTION_QUERY_FOLLOW_STATUS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS";
    /**
     * Query-status outcome. The query request is routed to FollowsProcessor with the other follow
     * actions.
     */
    public static final String ACTION_QUERY_FOLLOW_STATUS_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_SUCCESS";
    public static final String ACTION_QUERY_FOLLOW_STATUS_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_QUERY_FOLLOW_STATUS_FAILURE";

    //update following items
    public static final String ACTION_UPDATE_FOLLOW =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW";
    /**
     * Update-follow outcome. The update request shares FollowsProcessor with the other follow
     * actions.
     */
    public static final String ACTION_UPDATE_FOLLOW_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_SUCCESS";
    public static final String ACTION_UPDATE_FOLLOW_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_FOLLOW_FAILURE";

    //fetch followed providers
    public static final String ACTION_FETCH_FOLLOW_PROVIDER =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER";
    /**
     * Outcome for fetching followed providers. That request also goes to FollowsProcessor.
     */
    public static final String ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_SUCCESS";
    public static final String ACTION_FETCH_FOLLOW_PROVIDER_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_PROVIDER_FAILURE";

    //fetch followed tags
    public static final String ACTION_FETCH_FOLLOW_TAG =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG";
    /**
     * Outcome for fetching followed tags. ACTION_FETCH_FOLLOW_TAG is the last action tested in the
     * follow branch.
     */
    public static final String ACTION_FETCH_FOLLOW_TAG_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_SUCCESS";
    public static final String ACTION_FETCH_FOLLOW_TAG_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_FOLLOW_TAG_FAILURE";

    // Actions for refreshing the polls
    public static final String ACTION_REFRESH_POLLS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS";
    /**
     * The poll, vote, canvass and relevant-news strings use the newsabu prefix, while most others
     * here use newstw. Because only exact equality counts, code must use these constants rather
     * than build a string from either prefix.
     */
    public static final String ACTION_REFRESH_POLLS_SUCCESS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS_SUCCESS";
    public static final String ACTION_REFRESH_POLLS_FAILURE = "com.yahoo.mobile.client.android.newsabu.action.ACTION_REFRESH_POLLS_FAILURE";

    // Actions for fetching poll votes
    public static final String ACTION_FETCH_POLL_VOTES = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_POLL_VOTES";
    /**
     * ACTION_FETCH_POLL_VOTES goes to FetchPollVotesProcessor, which is built with the service in
     * its constructor.
     */
    public static final String ACTION_FETCH_POLL_VOTES_SUCCESS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_POLL_VOTES_SUCCESS";
    public static final String ACTION_FETCH_POLL_VOTES_FAILURE = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_POLL_VOTES_FAILURE";

    // Actions for voting a poll choice
    public static final String ACTION_VOTE_POLL_CHOICE = "com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE";
    /**
     * ACTION_VOTE_POLL_CHOICE goes to VotePollProcessor. It is the last of the seven processors
     * that receive the service in their constructor.
     */
    public static final String ACTION_VOTE_POLL_CHOICE_SUCCESS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_SUCCESS";
    public static final String ACTION_VOTE_POLL_CHOICE_FAILURE = "com.yahoo.mobile.client.android.newsabu.action.ACTION_VOTE_POLL_CHOICE_FAILURE";

    // Actions for fetching canvass comments and relevant news
    public static final String ACTION_FETCH_CANVASS_COMMENT_SUCCESS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_SUCCESS";
    /**
     * No request action for canvass comments is declared here, so these two strings are outcomes
     * only. ACTION_FETCH_RELEVANT_NEWS below is dispatched to FetchRelevantProcessor.
     */
    public static final String ACTION_FETCH_CANVASS_COMMENT_FAILURE = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_CANVASS_COMMENT_FAILURE";
    public static final String ACTION_FETCH_RELEVANT_NEWS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS";
    public static final String ACTION_FETCH_RELEVANT_NEWS_SUCCESS = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_SUCCESS";
    public static final String ACTION_FETCH_RELEVANT_NEWS_FAILURE = "com.yahoo.mobile.client.android.newsabu.action.ACTION_FETCH_RELEVANT_NEWS_FAILURE";

    /**
     * From here the request actions have no SUCCESS or FAILURE companions declared in this class.
     * Fetching and updating privacy settings both go to PrivacySettingsProcessor.
     */
    public static final String ACTION_FETCH_PRIVACY_SETTINGS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_PRIVACY_SETTINGS";
    public static final String ACTION_UPDATE_PRIVACY_SETTINGS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_UPDATE_PRIVACY_SETTINGS";
    /**
     * Dispatched to SmartContentProcessor, which is built with no constructor arguments.
     */
    public static final String ACTION_REQUEST_SMART_CONTENT =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT";
    /**
     * Card news and the card news list are separate requests, handled by FetchCardNewsProcessor
     * and FetchCardStackListProcessor respectively.
     */
    public static final String ACTION_FETCH_CARD_NEWS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS";
    public static final String ACTION_FETCH_CARD_NEWS_LIST =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_FETCH_CARD_NEWS_LIST";

    /**
     * Key strings for data exchanged with other code, compared by value. Every value in this list
     * is distinct, so no two keys collide when they are used together. None is read in this file.
     */
    public static final String KEY_COUNT = "key_count";
    public static final String KEY_OFFSET = "key_offset";
    public static final String KEY_NEXT_OFFSET = "key_next_offset";
    public static final String KEY_IS_END = "key_is_end";
    public static final String KEY_REFRESH = "key_refresh";
    public static final String KEY_SYNC_FAILURE_REASON = "key_sync_failure_reason";
    public static final String KEY_RESULT_ID = "key_result_id";
    public static final String KEY_STATUS = "key_status";
    public static final String KEY_FOLLOWED = "key_followed";
    public static final String KEY_UNFOLLOWED = "key_unfollowed";
    public static final String KEY_CONTENTS_SIZE = "key_contents_size";
    public static final String KEY_CURRENT_STREAM_SIZE = "key_current_stream_size";

    public static final String KEY_MESSAGE = "key_message";

    public static final String KEY_CONTENT_EMBED = "key_content_embed";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_TAG = "key_tag";
    public static final String KEY_WIDGETS_FOR_STREAM = "key_widgets_for_stream";
    public static final String KEY_EC_SIGNAL = "key_ec_signal";
    /**
     * The value is singular, key_relative_video, while the field name is plural. Readers and
     * writers must both use the constant.
     */
    public static final String KEY_RELATIVE_VIDEOS = "key_relative_video";
    public static final String KEY_CATEGORY_LIST = "key_category_list";
    public static final String KEY_REQUEST_ID = "key_request_id";
    public static final String KEY_REQUEST_TYPE = "key_request_type";
    public static final String KEY_QUESTIONNAIRE_ID = "key_questionnaire_id";
    public static final String KEY_QUESTIONNAIRE_TYPE = "key_questionnaire_type";

    public static final String KEY_CAP_TERMS ="key_cap_terms";
    public static final String KEY_WIKI_SEARCH = "key_wiki_search";
    public static final String KEY_WIDGETS_FOR_MIDDLE = "key_widgets_for_middle";
    public static final String KEY_CONTENT_LINK = "key_content_link";
    public static final String KEY_CONTENT_TITLE = "key_content_title";

    public static final String KEY_CONTENT_SLIDESHOW = "key_content_slideshow";
    public static final String KEY_CONTENT_IDS = "key_content_ids";
    public static final String KEY_IS_SUBSCRIBED = "key_is_subscribed";
    public static final String KEY_CONTENT_IMAGE = "key_content_image";
    public static final String KEY_CONTENT_META_INFO = "key_content_meta_info";
    /**
     * The value is mixed case. Keys compare case-sensitively, so a lowercased copy of this string
     * would not match.
     */
    public static final String KEY_VAV_CONTENT = "key_viewAlsoView_content";
    public static final String KEY_URI = "key_uri";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_WIDGETS_FOR_SHORTCUT = "key_widgets_for_shortcut";
    public static final String KEY_SLOT = "key_slot";
    public static final String KEY_CONTENT_PUBLISHER = "key_content_publisher";
    public static final String KEY_WIDGETS_FOR_SMART_TOP = "key_widgets_for_smart_top";
    public static final String KEY_RECIPE = "key_recipe";
    public static final String KEY_CONTENT_TYPE = "key_content_type";
    public static final String KEY_BREAKING_NEWS  = "key_breaking_news";
    public static final String KEY_CONTENT_IB = "key_content_ib";
    public static final String KEY_CONTENT_UUID = "key_content_uuid";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_RESIZE = "key_resize";
    public static final String KEY_USER = "key_user";
    public static final String KEY_CATEGORY_ID = "key_category_id";
    public static final String KEY_CATEGORY_OBJ = "key_category_obj";
    public static final String KEY_IS_ACTIVE_ONLY = "key_is_active_only";
    public static final String KEY_SUB_CATEGORY_LIST = "key_sub_category_list";
    public static final String KEY_ERROR_UUIDS = "key_error_uuids";
    public static final String KEY_ALIAS = "key_alias";
    public static final String KEY_TIMESTAMP = "key_timestamp";
    public static final String KEY_ENABLE_MULTIPLE_VOTE = "key_enable_multiple_vote";
    public static final String KEY_PROVIDER_UUID = "key_provider_uuid";
    public static final String KEY_PROVIDER_INFO = "key_provider_info";
    public static final String KEY_TOTAL = "key_total";
    /**
     * The field name leaves out IF but the value keeps key_interrupt_if_running. Use the constant,
     * not a string derived from the name.
     */
    public static final String KEY_INTERRUPT_RUNNING = "key_interrupt_if_running";
    public static final String KEY_ORDER_BY_KEY = "key_order_by_key";
    public static final String KEY_SHEET_JSON = "key_sheet_json";
    public static final String KEY_SMART_TOP_CONTENT_LIST = "key_smart_top_content_list";

    /**
     * Public no-argument constructor that only calls the base constructor. The Android platform
     * creates services through such a constructor, so it must stay.
     */
    public ProcessorService() {
        super();
    }

    /**
     * Returns a new processor for the action by testing equality against each request constant in
     * turn and returning on the first match. Every request string is distinct, so the order of the
     * tests does not change the result. Unmatched actions, including every outcome string and
     * ACTION_SAVE_USER_INTERESTS, return null. The action must not be null: String.format prints
     * it, but the first action.equals call then throws NullPointerException. For example,
     * ACTION_REMOVE_FOLLOW_TAG_BATCH skips the single-action tests and the bookmark test, then
     * matches in the follow branch and yields a FollowsProcessor.
     */
    public Processor getProcessor(String action) {
        // Logged at debug level before any matching, so actions that end up unmatched still leave
        // a log line.
        Log.d(TAG, String.format("Handling intent action: %s.", action));
        if (action.equals(ACTION_REFRESH_STREAM)) {
            // The processors from RefreshStream through VotePoll get the service in their
            // constructor. The rest are built with no arguments, and every processor gets the
            // service again as the first argument of process.
            return new RefreshStreamProcessor(this);
        } else if (action.equals(ACTION_INFLATE_CONTENTS)) {
            return new InflateContentProcessor(this);
        } else if (action.equals(ACTION_FETCH_PROVIDER_CONTENTS)) {
            return new FetchProviderContentProcessor(this);
        } else if (action.equals(ACTION_FETCH_TAG_CONTENTS)) {
            return new FetchTagContentProcessor(this);
        } else if (action.equals(ACTION_REFRESH_POLLS)) {
            return new RefreshPollsProcessor(this);
        } else if (action.equals(ACTION_FETCH_POLL_VOTES)) {
            return new FetchPollVotesProcessor(this);
        } else if (action.equals(ACTION_VOTE_POLL_CHOICE)) {
            return new VotePollProcessor(this);
        } else if (action.equals(ACTION_FETCH_RELEVANT_NEWS)) {
            // From this branch on, processors take no constructor arguments.
            return new FetchRelevantProcessor();
        } else if (action.equals(ACTION_FETCH_STREAM_RELATED)) {
            return new StreamRelatedProcessor();
        } else if (action.equals(ACTION_FETCH_CONTENT_BY_ALIAS)) {
            return new FetchContentByAliasProcessor();
        } else if (action.equals(ACTION_FETCH_WIDGET_SLOT)) {
            return new WidgetSlotProcessor();
        } else if (action.equals(ACTION_HANDLE_USER_SIGNOUT)) {
            return new UserSignOutProcessor();
        } else if (action.equals(ACTION_ADD_BOOKMARK) || action.equals(ACTION_REMOVE_BOOKMARK) ||
                action.equals(ACTION_SYNC_BOOKMARK) || action.equals(ACTION_FETCH_BOOKMARK)
                || action.equals(ACTION_REMOVE_BOOKMARK_LIST)) {
            // Five bookmark actions share this processor. The processor is given the full intent
            // in process, so the action is available to it there.
            return new BookmarksProcessor();
        } else if(action.equals(ACTION_ADD_FOLLOW) || action.equals(ACTION_REMOVE_FOLLOW) ||
                action.equals(ACTION_REMOVE_FOLLOW_BATCH) || action.equals(ACTION_REMOVE_FOLLOW_PROVIDER_BATCH) ||
                action.equals(ACTION_REMOVE_FOLLOW_TAG_BATCH) || action.equals(ACTION_FETCH_FOLLOW) || action.equals(ACTION_QUERY_FOLLOW_STATUS) ||
                action.equals(ACTION_UPDATE_FOLLOW) || action.equals(ACTION_FETCH_FOLLOW_PROVIDER) || action.equals(ACTION_FETCH_FOLLOW_TAG)) {
            // Ten follow actions share this processor in the same way. Adding a follow action
            // means adding it to this condition, or it falls through to null.
            return new FollowsProcessor();
        } else if (action.equals(ACTION_FETCH_HOSTED_CONTENT)) {
            return new HostedContentProcessor();
        } else if (action.equals(ACTION_FETCH_PRIVACY_SETTINGS) || action.equals(ACTION_UPDATE_PRIVACY_SETTINGS)) {
            // Fetching and updating privacy settings share one processor, which gets the intent
            // and its action.
            return new PrivacySettingsProcessor();
        } else if (action.equals(ACTION_REQUEST_SMART_CONTENT)) {
            return new SmartContentProcessor();
        } else if (action.equals(ACTION_FETCH_CARD_NEWS)) {
            return new FetchCardNewsProcessor();
        } else if (action.equals(ACTION_FETCH_CARD_NEWS_LIST)) {
            return new FetchCardStackListProcessor();
        }
        // Reached by any action not listed above. onHandleIntent treats null as nothing to do, so
        // such intents are silently skipped.
        return null;
    }

    /**
     * Handles one intent: looks up a processor by action, then runs it with this service and the
     * intent. A new processor is created for each intent. For example, an intent with
     * ACTION_FETCH_CARD_NEWS leads to a new FetchCardNewsProcessor's process(this, intent), while
     * one with ACTION_REFRESH_STREAM_SUCCESS finds no processor and returns at once. An intent
     * without an action makes getProcessor throw.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Processor processor = getProcessor(intent.getAction());
        // The null check is what turns an unmatched action into a no-op instead of a
        // NullPointerException.
        if (processor != null) processor.process(this, intent);
    }

    /**
     * Reports a fixed five to the base class through this override. Nothing else in this file uses
     * the value, so changing it changes only what the base class is told.
     */
    @Override
    public int getMaxNumOfThreads() {
        return 5;
    }
}
