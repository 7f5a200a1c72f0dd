package com.yahoo.canvass.stream.utils

object Constants {
    // Number of Message objects to be fetched per stream page call
    const val STREAM_PAGE_LIMIT = 10
    // Number of images to cache in the carousel
    const val CAROUSEL_PAGE_LIMIT = 3
    // Number of images to cache when user hits image button to go to deeplink to reply page
    const val DEEPLINK_TO_REPLY_PAGE_LIMIT = 3
    // Minimum number of comments that we should have on the screen. If not, load more.
    const val MINIMUM_COMMENTS_THRESHOLD = 10
    // Number of Users to be fetched per follow users list page call
    const val FOLLOW_USERS_PAGE_LIMIT = 15
    // Number of Message comments objects fetched for user activity stream
    const val USER_ACTIVITY_STREAM_PAGE_LIMIT = 10
    // Number of Gifs objects fetched per page call of gif selector
    const val GIF_SELECTOR_PAGE_LIMIT = 20
    // Indicates a particular message to UI to scroll to the correct message
    const val BUNDLE_CONSTANT_MESSAGE_POSITION = "position"
    /**
     * Intent extra keys; sender and receiver must use the same string values.
     */
    const val EXTRA_CANVASS_CACHE_KEY = "canvass_cache_key"
    const val EXTRA_TRENDING_TAG = "trending_tag"
    const val EXTRA_FOLLOW_USERS_LIST_TYPE_KEY = "follow_users_list_type_key"
    const val EXTRA_FOLLOW_USERS_LIST_COUNT_KEY = "follow_users_list_count_key"
    // The "Delete" option on the options bottom sheet
    const val BUNDLE_CONSTANT_OPTIONS_TYPE_DELETE = "delete"
    // The "Abuse" option on the options bottom sheet
    const val BUNDLE_CONSTANT_OPTIONS_TYPE_ABUSE = "abuse"
    // The bundle with options for the list of options for the bottom sheet
    const val BUNDLE_CONSTANT_OPTIONS_TYPE_ABUSE_OPTIONS = "abuseOptions"
    // Key for specifying bundled ReportMessage data
    const val BUNDLE_CONSTANT_MESSAGE = "message"
    // Key for specifying the options type
    const val BUNDLE_CONSTANT_OPTIONS_TYPE = "optionsType"

    /**
     * Order-by values; the strings themselves are what get compared and passed on, so renaming a
     * constant is safe but editing a value is not.
     */
    const val ORDER_BY_MOST_POPULAR = "popular"
    const val ORDER_BY_RECENT = "createdAt"
    const val ORDER_BY_OLDEST = "createdAtDesc"

    /**
     * Activity types are upper-case, and Kotlin string equality is case-sensitive, so the case
     * must be kept.
     */
    const val USER_ACTIVITY_COMMENT = "COMMENT"
    const val USER_ACTIVITY_UP = "UP"
    const val USER_ACTIVITY_DOWN = "DOWN"
    const val USER_ACTIVITY_REPLY = "REPLY"
    const val USER_ACTIVITY_FOLLOW = "FOLLOW"

    /**
     * An Int in milliseconds, not a Long or Duration.
     */
    const val TEXT_INPUT_EVENTS_SUBSCRIPTION_DELAY_IN_MS = 150

    const val EXCLUDED_DOMAIN = ".co"
    const val DEFAULT_CONTEXT_ID = "YahooGlobal"

    /**
     * Upper-case vote state names, kept apart from the lower-case vote action values below; the
     * two sets are not interchangeable.
     */
    const val VOTE_TYPE_UP_STRING = "UP"
    const val VOTE_TYPE_DOWN_STRING = "DOWN"
    const val VOTE_TYPE_NONE_STRING = "NONE"

    const val VOTE_TYPE_CLEAR = "clear"
    const val VOTE_TYPE_UP = "up"
    const val VOTE_TYPE_DOWN = "down"
    const val VOTE_TYPE_ABUSE = "abuse"

    const val HASH_TAG = "#"
    const val PERIOD_STRING = "."
    const val COLON_STRING = ":"
    const val SEMI_COLON_STRING = ";"
    const val OPEN_PARENTHESES = "("
    const val CLOSE_PARENTHESES = ")"
    const val STRING_FORWARD_SLASH = "/"
    const val MIME_TYPE_IMAGE_GIF = "image/gif"
    const val MIME_TYPE_IMAGE = "image/*"
    const val AT = "@"
    const val CASH_TAG = "$"
    const val SPACE = " "
    const val QUOTE = "\""
    const val COMMA = ","
    const val NEWLINE = "\n"
    const val EMPTY_STRING = ""
    const val OR = "or"
    const val AND = "and"
    const val EQUALS = "="
    const val PERCENT = "%"
    /**
     * The parameter starts with "&", so it is appended after an existing query; the query
     * parameter starts with "?" and begins one.
     */
    const val SHARE_COMMENT_URL_PARAMETER = "&.tsrc=cmmt_share"
    const val SHARE_COMMENT_URL_QUERY_PARAMETER = "?messageId="
    const val URL_ENCODING_UTF8 = "UTF-8"

    /**
     * Char counterparts of the string constants above, for comparing single characters without
     * building strings.
     */
    const val CHARACTER_HASH = '#'
    const val CHARACTER_NEW_LINE = '\n'
    const val CHARACTER_SPACE = ' '
    const val CHARACTER_SEMI_COLON = ';'
    const val CHARACTER_PERIOD = '.'
    const val CHARACTER_QUOTE = '"'

    const val BUNDLE_CONSTANT_GIF = "gif"
    const val BUNDLE_CONSTANT_OPTIONS_MUTE_USER = "muteUser"

    /**
     * Keys for bundle and map entries; values must match wherever they are read back.
     */
    const val NAMESPACE = "namespace"
    const val TAG = "tag"
    const val TEXT = "text"
    const val CONTEXT_ID = "contextId"
    const val KEY_BUNDLE = "bundle"
}
