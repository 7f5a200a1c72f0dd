/*
 * Builds parameter maps for comment-stream analytics and sends them as events to OathAnalytics.
 * Callers first build a map with one of the populate* builders, which set section, subsection and
 * usually context and tags. Some builders also add bucket, itc, elm or slk entries. A caller may
 * then add per-message fields with populateStreamActionInfo and pass the map to logEvent or
 * logTimedEvent. Both of those wrap the map through makeOathAnalyticsParameter, which adds the sdk
 * name, the application space id and any custom tracking params. Each call reads shared state from
 * CanvassParamsProvider, and the user-profile builder also reads the author store.
 */
package com.yahoo.canvass.stream.utils

import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.EventParamMap
import com.quatador.mobile.analytics.OathAnalytics
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams

object Analytics {

    /**
     * Private key that only populateCommonParamsForUserProfile writes, holding the current
     * author's id.
     */
    private const val CANVASS_GUID = "guid"
    /**
     * Sdk name that makeOathAnalyticsParameter sets on every EventParamMap built in this object.
     */
    private const val CANVASS_SDK = "canvass_sdk"
    /**
     * Value that every populate* builder puts under ParameterName.SECTION; the subsection value
     * below goes under SUB_SECTION the same way.
     */
    const val CANVASS_SECTION_VALUE = "cmmts"
    const val CANVASS_SUBSECTION_VALUE = "canvass"

    /**
     * Sends a named event with the user-interaction flag and trigger. The caller's params map is
     * changed in place, because custom tracking params are added into it. An
     * IllegalArgumentException from OathAnalytics is logged and swallowed, so the caller goes on;
     * any other exception still propagates.
     */
    @JvmStatic
    fun logEvent(
        name: String,
        fromUserInteraction: Boolean,
        eventTrigger: Config.EventTrigger,
        params: MutableMap<String?, Any?>
    ) {
        // The interaction flag is applied to the EventParamMap after the defaults, sdk name, space
        // id and custom params are set.
        val paramMap = makeOathAnalyticsParameter(params)
            .userInteraction(fromUserInteraction)

        try {
            OathAnalytics.logEvent(name, eventTrigger, paramMap)
        } catch (e: IllegalArgumentException) {
            LoggingUtilsImpl.logHandledException(e)
        }
    }

    /**
     * Sends the event as TIMED_END with an UNCATEGORIZED trigger. Unlike logEvent, it never sets
     * userInteraction, so the EventParamMap keeps whatever withDefaults gave it. The catch works
     * the same way as in logEvent.
     */
    @JvmStatic
    fun logTimedEvent(name: String, params: MutableMap<String?, Any?>) {
        val paramMap = makeOathAnalyticsParameter(params)

        try {
            OathAnalytics.logEvent(name, Config.EventType.TIMED_END, Config.EventTrigger.UNCATEGORIZED, paramMap)
        } catch (e: IllegalArgumentException) {
            LoggingUtilsImpl.logHandledException(e)
        }
    }

    /**
     * Turns a caller's map into an EventParamMap. Both callers pass their own map, so the empty
     * default is never used here. The map passed in is the one that gets changed and then handed
     * to customParams.
     */
    private fun makeOathAnalyticsParameter(params: MutableMap<String?, Any?> = mutableMapOf()): EventParamMap {
        // withDefaults starts the map and sdkName stamps CANVASS_SDK. Every later step adds to
        // this same builder object.
        val paramsIntermediate = EventParamMap.withDefaults().sdkName(CANVASS_SDK)

        // The space id is set only when OathAnalytics returns a non-blank string. If it returns
        // null or blank, the event goes out without an explicit space id.
        val eventSpaceId = OathAnalytics.applicationSpaceId()
        if (!eventSpaceId.isNullOrBlank()) {
            paramsIntermediate.eventSpaceId(eventSpaceId.toLong())
        }

        val canvassParams: CanvassParams? = CanvassParamsProvider.canvassParams
        val customTrackingParams: Map<String, Any>? = canvassParams?.customTrackingParams
        // putAll runs after the caller filled the map, so a custom tracking key that matches a
        // caller key wins. For example, if the caller set "sec" to "cmmts" and the custom params
        // hold "sec" to "x", the event carries "x".
        if (!customTrackingParams.isNullOrEmpty()) {
            params.putAll(customTrackingParams)
        }
        // The same mutable map object is passed on, so entries the caller adds to it after this
        // call are not guarded against here.
        paramsIntermediate.customParams(params)

        return paramsIntermediate
    }

    // Stream
    object Event {
        /**
         * Event names passed as the name argument of logEvent or logTimedEvent.
         */
        const val EVENT_CANVASS_STREAM_CREATED = "canvass_stream_created"
        const val EVENT_CANVASS_STREAM_SORT_BUTTON = "canvass_stream_sort_button"
        const val EVENT_CANVASS_STREAM_SORT_TAP = "canvass_stream_sort_tap"
        const val CANVASS_USER_HISTORY_IMAGE_TAP = "canvass_user_history_image_tap"
        const val CANVASS_USER_HISTORY_LINK_TAP = "canvass_user_history_link_tap"
        const val CANVASS_USER_HISTORY_MESSAGE_TAP = "canvass_user_history_message_tap"
        const val CANVASS_USER_HISTORY_AVATAR_TAP = "canvass_user_history_avatar_tap"
        const val CANVASS_USER_HISTORY_MORE_OPTIONS_TAP = "canvass_user_history_more_options_tap"
        const val CANVASS_USER_HISTORY_DELETE_TAP = "canvass_user_history_delete_tap"
        const val CANVASS_USER_HISTORY_REPORT_ABUSE_TAP = "canvass_user_history_report_abuse_tap"
        const val CANVASS_USER_HISTORY_REPORT_ABUSE_REASON_TAP = "canvass_user_history_report_abuse_reason_tap"
        const val CANVASS_USER_HISTORY_REPLY_TAP = "canvass_user_history_reply_tap"
        const val CANVASS_USER_HISTORY_MESSAGE_CONTEXT_TITLE_TAP = "canvass_user_history_message_context_title_tap"

        const val CANVASS_STREAM_NUM_MESSAGES_SEEN = "canvass_stream_num_messages_seen"
        const val CANVASS_STREAM_IMAGE_TAP = "canvass_stream_image_tap"
        const val CANVASS_STREAM_LINK_TAP = "canvass_stream_link_tap"
        const val CANVASS_STREAM_REPLY_TAP = "canvass_stream_reply_tap"
        const val CANVASS_STREAM_DOWNVOTE_TAP = "canvass_stream_downvote_tap"
        const val CANVASS_STREAM_UPVOTE_TAP = "canvass_stream_upvote_tap"
        const val CANVASS_STREAM_SHARE_TAP = "canvass_stream_share_tap"
        const val CANVASS_STREAM_MESSAGE_TAP = "canvass_stream_message_tap"
        const val CANVASS_STREAM_MESSAGE_SEEN = "canvass_stream_message_seen"
        const val CANVASS_STREAM_MESSAGE_CONTEXT_TITLE_TAP = "canvass_stream_message_context_title_tap"
        const val CANVASS_STREAM_USER_AVATAR_TAP = "canvass_stream_user_avatar_tap"
        const val CANVASS_STREAM_USER_NAME_TAP = "canvass_stream_user_name_tap"
        const val CANVASS_STREAM_MUTE_TAP = "canvass_stream_mute_tap"
        const val CANVASS_STREAM_READ_MORE_TAP = "canvass_stream_read_more_tap"
        const val CANVASS_STREAM_DELETE_TAP = "canvass_stream_delete_tap"
        const val CANVASS_STREAM_MORE_OPTIONS_TAP = "canvass_stream_more_options_tap"
        const val CANVASS_STREAM_REPORT_ABUSE_TAP = "canvass_stream_report_abuse_tap"
        const val CANVASS_STREAM_REPORT_ABUSE_REASON_TAP = "canvass_stream_report_abuse_reason_tap"
        const val CANVASS_STREAM_REPLY_COUNT_TAP = "canvass_stream_reply_count_tap"

        // Carousel
        const val CANVASS_CAROUSEL_CREATED = "canvass_carousel_created"
        const val CANVASS_CAROUSEL_UPVOTE_TAP = "canvass_carousel_upvote_tap"
        const val CANVASS_CAROUSEL_DOWNVOTE_TAP = "canvass_carousel_downvote_tap"
        const val CANVASS_CAROUSEL_MESSAGE_TAP = "canvass_carousel_message_tap"
        const val CANVASS_CAROUSEL_REPLY_TAP = "canvass_carousel_reply_tap"
        const val CANVASS_CAROUSEL_VIEW_ALL_TAP = "canvass_carousel_view_all_tap"
        const val CANVASS_CAROUSEL_START_CONVO_TAP = "canvass_carousel_start_convo_tap"

        // Compose
        const val CANVASS_COMPOSE_INPUT_TAP = "canvass_compose_input_tap"
        const val CANVASS_COMPOSE_LOGIN_PROMPTED = "canvass_compose_login_prompted"
        const val CANVASS_COMPOSE_SEND_TAP = "canvass_compose_send_tap"
        const val CANVASS_COMPOSE_SEND_FAILED = "canvass_compose_send_failed"
        const val CANVASS_COMPOSE_SMARTLINK_DETECTED = "canvass_compose_smartlink_detected"
        const val CANVASS_COMPOSE_SMARTLINK_REMOVED = "canvass_compose_smartlink_removed"
        const val CANVASS_COMPOSE_GIF_TAP = "canvass_compose_gif_tap"
        const val CANVASS_COMPOSE_GIF_SEARCH_ENTERED = "canvass_compose_gif_search_entered"
        const val CANVASS_COMPOSE_GIF_SELECTED = "canvass_compose_gif_selected"
        const val CANVASS_COMPOSE_GIF_SEARCH_NEXT_PAGE = "canvass_compose_gif_search_next_page"
        const val CANVASS_COMPOSE_GIF_REMOVED = "canvass_compose_gif_removed"
        const val CANVASS_COMPOSE_REPOST_TAP = "canvass_compose_repost_tap"
        const val CANVASS_COMPOSE_GUIDELINE_TAP = "canvass_compose_guideline_tap"
        const val CANVASS_COMPOSE_TAG_ADD_NEW_TAP = "canvass_compose_tag_add_new_tap"
        const val CANVASS_COMPOSE_TAG_SUGGESTED_TAP = "canvass_compose_tag_suggested_tap"
        const val CANVASS_SIDE_CONVO_TAG_TAP = "canvass_side_convo_tag_tap"
        const val CANVASS_SIDE_CONVO_TAG_REMOVE_TAP = "canvass_side_convo_tag_remove_tap"

        const val CANVASS_SIDE_CONVO_DISPLAY = "canvass_side_convo_display"
        const val CANVASS_COMMENT_CREATED = "canvass_comment_created"
        const val CANVASS_NETWORK_FAILURE = "canvass_network_failure"
    }

    // Used for Event Element
    object Element {
        /**
         * Values stored under ParameterName.ELEMENT ("elm"). The carousel, tags and
         * side-conversation builders fix one of these themselves; the other builders take elm from
         * the caller.
         */
        const val COMMENT_CONVERSATION = "cmmt_conv"
        const val COMMENT_USER = "cmmt_user"
        const val COMMENT_LOGIN = "cmmt_login"
        const val COMMENT_MESSAGE = "cmmt_msg"
        const val COMMENT_IMAGE = "cmmt_img"
        const val COMMENT_LINK = "cmmt_link"
        const val COMMENT_GIF = "cmmt_gif"
        const val COMMENT_POST = "cmmt_post"
        const val COMMENT_REPLY = "cmmt_reply"
        const val COMMENT_REPLIES = "cmmt_replies"
        const val COMMENT_VOTE = "cmmt_vote"
        const val COMMENT_SORT = "cmmt_sort"
        const val COMMENT_SORT_BTN = "cmmt_sort_btn"
        const val COMMENT_MUTE = "cmmt_mute"
        const val COMMENT_DELETE = "cmmt_delete"
        const val COMMENT_ABUSE = "cmmt_abuse"
        const val COMMENT_OPTION = "cmmt_option"
        const val COMMENT_READ = "cmmt_read"
        const val COMMENT_CAROUSEL = "cmmt_carousel"
        const val COMMENT_SIDE_CONVERSATION = "cmmt_side_convo"
        const val COMMENT_GUIDELINE = "cmmt_guideline"
        const val COMMENT_SEEN = "cmmt_seen"
        const val COMMENT_TAGS = "cmmt_tags"
    }

    // Used for Event Parameter Name
    object ParameterName {
        /**
         * Keys used in the parameter maps that the builders return and that logEvent and
         * logTimedEvent send.
         */
        const val COUNT = "count"
        const val ERROR_CODE = "error_code"
        const val KEYWORD = "keyword"
        const val GIF_URL = "gif_url"
        const val DURATION = "dur"

        const val SECTION = "sec"
        const val SUB_SECTION = "subsec"
        const val POSITION = "cpos"
        const val ELEMENT = "elm"
        const val MESSAGE_REQUESTS = "msg_reqs"
        const val SLK = "slk"
        /**
         * The builders store an Itc's integer value under this key, never the enum itself.
         */
        const val ITC = "itc"
        /**
         * populateStreamActionInfo writes a reply id or a message id under this key, depending on
         * whether the message is a reply.
         */
        const val MESSAGE_ID = "msg_id"
        const val RCV_MSG_ID = "rcv_msg_id"
        const val REPLY_LEVEL = "reply_lv"
        const val LINK = "link"
        const val POS = "pos"
        const val DOWNVOTED = "downvoted"
        const val DOWNVOTE_COUNT = "downvote_count"
        const val UPVOTED = "upvoted"
        const val UPVOTE_COUNT = "upvote_count"
        const val URL = "url"
        const val COMPOSE = "compose"
        const val MESSAGE_COUNT = "msg_count"
        const val REPLY_COUNT = "reply_count"
        const val LINK_COUNT = "link_count"
        const val ANIMATED_GIF = "animated_gif"
        const val ANIMATED_GIF_COUNT = "animated_gif_count"
        const val SMARTLINK_COUNT = "smartlink_count"
        const val ABUSE_REASON = "abuse_reason"
        const val FAIL_REASON = "fail_reason"
        const val LAST_PAGE = "last_page"
        const val OFFSET = "offset"
        const val CONTEXT = "context"
        const val TAGS = "tags"
        const val TAG_COUNT = "tag_cnt"
        const val TAG_ADDED = "tag_added"
        const val SELECTED_TAG = "selected_tag"
        const val SUGGESTED_TAGS = "suggested_tags"
        const val SORT_BY = "sort_by"
        /**
         * Bucket key. It holds the caller's scoreAlgo string, except in
         * populateCommonParamsForJalviRex, where it holds the integer 1.
         */
        const val CANVASS_BUCKET = "cnv_bkt"
        const val URL_DOMAIN = "tar"
        const val URL_PATH = "tar_uri"
    }

    // Used for Event Parameter Value
    object Identifier {
        /**
         * Some of these values contain spaces, such as "vote up". They are used as is, with no
         * escaping in this object.
         */
        const val ABUSE = "abuse"
        const val FAIL = "fail"
        const val LINK = "link"
        const val DELETE = "delete"
        const val IMAGE = "image"
        const val GIF_SEARCH_NEXT = "gif search next"
        const val GIF_SHOW = "gif_show"
        const val INPUT = "input"
        const val MESSAGE = "message"
        const val LOGIN = "login"
        const val DETECT_LINK = "detect link"
        const val REMOVE_LINK = "remove link"
        const val CANVASS_LOAD = "canvass-load"
        const val OPTIONS = "options"
        const val REPOST = "repost"
        const val REMOVE_SELECTED = "remove selected"
        const val OPEN_USER_MESSAGES = "open user messages"
        const val VOTE_UP = "vote up"
        const val VOTE_DOWN = "vote down"
        const val CLEAR_VOTE = "clear vote"
        const val OPEN_CONVERSATION = "open conversation"
        const val OPEN_REPLY = "open reply"
        const val READ_MORE = "read more"
    }

    /**
     * The integer is what reaches the event: LEAVING sends 0 and STAYING sends 1.
     */
    enum class Itc(val value: Int) {
        LEAVING(0),
        STAYING(1)
    }

    /**
     * Builds the general stream map. Context, tags, section and subsection are always present as
     * keys, but context holds null when CanvassParamsProvider has no params. Bucket, itc, elm and
     * slk are added only when given. For example, scoreAlgo " ", itc null, elm "cmmt_msg" and slk
     * "" add only elm.
     */
    @JvmStatic
    fun populateCommonParams(itc: Itc?, scoreAlgo: String?, elm: String, slk: String): MutableMap<String?, Any?> {
        val canvassParams: CanvassParams? = CanvassParamsProvider.canvassParams
        val pageParam = mutableMapOf<String?, Any?>(
            Analytics.ParameterName.CONTEXT to canvassParams?.contextId,
            Analytics.ParameterName.TAGS to CanvassParamsProvider.tags,
            Analytics.ParameterName.SECTION to Analytics.CANVASS_SECTION_VALUE,
            Analytics.ParameterName.SUB_SECTION to Analytics.CANVASS_SUBSECTION_VALUE
        )

        // isNullOrBlank drops both a null and a whitespace-only scoreAlgo, so no empty bucket key
        // is sent.
        if (!scoreAlgo.isNullOrBlank()) {
            pageParam[Analytics.ParameterName.CANVASS_BUCKET] = scoreAlgo
        }

        // A null itc leaves the key out entirely rather than storing null.
        itc?.let {
            pageParam[Analytics.ParameterName.ITC] = itc.value
        }
        if (elm.isNotBlank()) {
            pageParam[Analytics.ParameterName.ELEMENT] = elm
        }
        if (slk.isNotBlank()) {
            pageParam[Analytics.ParameterName.SLK] = slk
        }

        return pageParam
    }

    /**
     * Carousel variant. The element is always COMMENT_CAROUSEL and there is no itc or caller elm.
     * Bucket and slk follow the same blank checks as populateCommonParams.
     */
    @JvmStatic
    fun populateCommonParamsForCarousel(scoreAlgo: String?, slk: String): MutableMap<String?, Any?> {
        val canvassParams: CanvassParams? = CanvassParamsProvider.canvassParams
        val pageParam = mutableMapOf<String?, Any?>(
            Analytics.ParameterName.CONTEXT to canvassParams?.contextId,
            Analytics.ParameterName.TAGS to CanvassParamsProvider.tags,
            Analytics.ParameterName.SECTION to Analytics.CANVASS_SECTION_VALUE,
            Analytics.ParameterName.SUB_SECTION to Analytics.CANVASS_SUBSECTION_VALUE,
            Analytics.ParameterName.ELEMENT to Analytics.Element.COMMENT_CAROUSEL
        )

        if (!scoreAlgo.isNullOrBlank()) {
            pageParam[Analytics.ParameterName.CANVASS_BUCKET] = scoreAlgo
        }

        if (slk.isNotBlank()) {
            pageParam[Analytics.ParameterName.SLK] = slk
        }

        return pageParam
    }

    /**
     * Context-tag variant. The element is fixed to COMMENT_TAGS and there is no bucket.
     * suggestedTags is stored even when it is null, so the key is present with a null value.
     */
    @JvmStatic
    fun populateCommonParamsForContextTags(suggestedTags: List<String>?, slk: String, itc: Itc?): MutableMap<String?, Any?> {
        val canvassParams: CanvassParams? = CanvassParamsProvider.canvassParams
        val pageParam = mutableMapOf<String?, Any?>(
            Analytics.ParameterName.CONTEXT to canvassParams?.contextId,
            Analytics.ParameterName.TAGS to CanvassParamsProvider.tags,
            Analytics.ParameterName.SECTION to Analytics.CANVASS_SECTION_VALUE,
            Analytics.ParameterName.SUB_SECTION to Analytics.CANVASS_SUBSECTION_VALUE,
            Analytics.ParameterName.SUGGESTED_TAGS to suggestedTags,
            Analytics.ParameterName.ELEMENT to Analytics.Element.COMMENT_TAGS
        )

        if (slk.isNotBlank()) {
            pageParam[Analytics.ParameterName.SLK] = slk
        }
        itc?.let {
            pageParam[Analytics.ParameterName.ITC] = itc.value
        }
        return pageParam
    }

    /**
     * Side-conversation variant. TAGS holds the caller's selectedTags instead of
     * CanvassParamsProvider.tags, and the bucket is the integer 1, not a string. There is no itc.
     */
    @JvmStatic
    fun populateCommonParamsForJalviRex(selectedTags: List<String>?, slk: String): MutableMap<String?, Any?> {
        val canvassParams: CanvassParams? = CanvassParamsProvider.canvassParams
        val pageParam = mutableMapOf<String?, Any?>(
            Analytics.ParameterName.CONTEXT to canvassParams?.contextId,
            Analytics.ParameterName.SECTION to Analytics.CANVASS_SECTION_VALUE,
            Analytics.ParameterName.SUB_SECTION to Analytics.CANVASS_SUBSECTION_VALUE,
            Analytics.ParameterName.ELEMENT to Analytics.Element.COMMENT_SIDE_CONVERSATION,
            Analytics.ParameterName.CANVASS_BUCKET to 1,
            Analytics.ParameterName.TAGS to selectedTags
        )

        if (slk.isNotBlank()) {
            pageParam[Analytics.ParameterName.SLK] = slk
        }

        return pageParam
    }

    /**
     * User-profile variant. It leaves out context and tags and adds the current author's id under
     * "guid" when it can be read. Otherwise it applies the same blank and null checks to bucket,
     * itc, elm and slk as populateCommonParams.
     */
    @JvmStatic
    fun populateCommonParamsForUserProfile(scoreAlgo: String?, itc: Itc?, elm: String, slk: String): MutableMap<String?, Any?> {
        val pageParam = mutableMapOf<String?, Any?>(
            Analytics.ParameterName.SECTION to Analytics.CANVASS_SECTION_VALUE,
            Analytics.ParameterName.SUB_SECTION to Analytics.CANVASS_SUBSECTION_VALUE
        )

        // If the stream component or its author store is null, the chain skips the block and no
        // guid is added.
        CanvassInjector.getDaggerStreamComponent()?.authorStore()?.let {
            // An author id that is null or blank is treated as unknown, and the guid key is left
            // out.
            if (it.author.id?.isNotBlank() == true) {
                pageParam[CANVASS_GUID] = it.author.id
            }
        }

        // The let plus isNotBlank pair has the same effect as the isNullOrBlank check in the other
        // builders.
        scoreAlgo?.let {
            if (scoreAlgo.isNotBlank()) {
                pageParam[Analytics.ParameterName.CANVASS_BUCKET] = scoreAlgo
            }
        }

        itc?.let {
            pageParam[Analytics.ParameterName.ITC] = itc.value
        }
        if (elm.isNotBlank()) {
            pageParam[Analytics.ParameterName.ELEMENT] = elm
        }
        if (slk.isNotBlank()) {
            pageParam[Analytics.ParameterName.SLK] = slk
        }

        return pageParam
    }

    /**
     * Adds message identity and position to the given map and returns that same map, so a
     * populate* builder's result can be chained straight into logEvent. A message counts as a
     * reply when getReplyId is non-blank.
     */
    @JvmStatic
    fun populateStreamActionInfo(message: Message, params: MutableMap<String?, Any?>, position: Int): MutableMap<String?, Any?> {
        val isReply = !message.getReplyId().isNullOrBlank()
        // For a message with replyId "r9" this stores msg_id "r9" and reply_lv 1. With a blank or
        // null replyId it stores getMessageId() and 0. getReplyId is called again here, so the
        // check relies on it returning the same value each time.
        params[ParameterName.MESSAGE_ID] = if (isReply) message.getReplyId() else message.getMessageId()
        params[ParameterName.REPLY_LEVEL] = if (isReply) 1 else 0
        // The position is stored under "cpos" (POSITION), not under the separate "pos" key.
        params[ParameterName.POSITION] = position

        return params
    }
}
