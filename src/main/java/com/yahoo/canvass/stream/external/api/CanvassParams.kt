/*
 * Gathers the settings for one Canvass comment stream: a context, tag filters, locale, sorting,
 * deep links, carousel options and the host app's listeners. Callers chain setters on the nested
 * Builder, and build() passes the builder to the private constructor, which copies each builder
 * field into a same-named public property, in declaration order. The built object stays mutable,
 * and some properties, such as the reply target and the screen name, are never taken from the
 * builder. The companion clone() makes a fresh Builder from an existing instance and builds again.
 * The new object shares the same list, map and listener references.
 */
package com.yahoo.canvass.stream.external.api

import android.text.SpannableString

import com.yahoo.canvass.stream.data.entity.label.UserLabelsConfig
import com.yahoo.canvass.stream.data.entity.message.Author
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.entity.openwebmigration.OpenWebMigrationNotice
import com.yahoo.canvass.stream.data.entity.openwebmigration.OpenWebReadOnlyMode
import com.yahoo.canvass.stream.ui.view.enums.CanvassInputType
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.enums.SortType
import com.yahoo.canvass.stream.ui.view.listener.CanvassActivityResultListener
import com.yahoo.canvass.stream.ui.view.listener.CommentShareClickListener
import com.yahoo.canvass.stream.ui.view.viewholder.ContextViewHolder
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import com.yahoo.canvass.widget.carousel.external.api.CarouselListener
import com.yahoo.canvass.widget.trendingtags.external.api.TrendingTagsListener

/**
 * The constructor is private, so Builder.build() is the only way to create an instance from
 * outside. Every builder-backed property below reads from the builder argument during
 * initialization.
 */
class CanvassParams private constructor(builder: Builder) {
    /**
     * Holds defaults until build(). Every fluent setter wraps its assignment in apply and returns
     * this same Builder, so calls chain and a later call for the same field overwrites an earlier
     * one.
     */
    class Builder {
        /**
         * An empty string is the default when contextId() is never called. Nothing in this class
         * rejects that value.
         */
        internal var contextId = ""
        internal var intersectionWithTags = emptyList<String>()
        internal var unionWithTags = emptyList<String>()
        internal var messageId: String? = null
        internal var contextUrl: String? = null
        internal var displayTitle: String? = null
        internal var authorName: String? = null
        internal var topicName: String? = null
        internal var carouselItemLimit = 0
        internal var enableCarouselViewAll = false
        internal var enableCarouselNestedScrolling = false
        /**
         * The locale defaults are a non-null "US" and "en-US". Passing null to region() or lang()
         * replaces them with null rather than restoring the default.
         */
        internal var region: String? = "US"
        internal var lang: String? = "en-US"
        internal var namespace = "YAHOO_INVALID"
        internal var enableEditMode = false
        internal var canvassInputType: List<CanvassInputType>? = null
        internal var customContextViewHolder: ContextViewHolder? = null
        internal var carouselListener: CarouselListener? = null
        internal var authorList: List<Author>? = null
        /**
         * Main-stream sorting starts at POPULAR and replies start at NEWEST. Only sortType()
         * filters what it accepts; replySortBy() stores any value, including null.
         */
        internal var sortType: SortType? = SortType.POPULAR
        internal var replySortBy: SortType? = SortType.NEWEST
        internal var deepLinkMessageId: String? = null
        internal var deepLinkReplyId: String? = null
        internal var deepLinkScreenName: ScreenName? = null
        internal var enableSmartTop = false
        internal var smartTopBackgroundImage: String? = null
        internal var userAuthenticationListener: UserAuthenticationListener? = null
        internal var streamEventsListener: StreamEventsListener? = null
        internal var userInformationClickedListener: UserInformationClickedListener? = null
        internal var customLoggingData: Map<Any, Any>? = null
        internal var commentTitleClickListener: CommentTitleClickListener? = null
        internal var canvassActivityResultListener: CanvassActivityResultListener? = null
        internal var userLabelsConfig: UserLabelsConfig? = null
        /**
         * Starts at 0 and is stored as given. This class never interprets the integer.
         */
        internal var systemUiVisibility : Int = 0
        internal var customGuidelinesText: SpannableString? = null
        internal var customTrackingParams: Map<String, Any>? = null
        internal var openWebMigrationNotice: OpenWebMigrationNotice? = null
        internal var openWebMigrationNoticeClickListener: OpenWebMigrationNoticeClickListener? = null
        internal var openWebReadOnlyMode: OpenWebReadOnlyMode? = null
        /**
         * From here down, none of these fields has a fluent setter. Code in the same module
         * assigns them directly, as clone() does inside its apply block.
         */
        internal var selectedTags = emptyList<String>()
        internal var enableJalviRex = false
        internal var jalviRexListener: TrendingTagsListener? = null
        internal var enableCommentSharing = false
        internal var commentShareClickListener: CommentShareClickListener? = null
        internal var canvassShareContent: CanvassShareContent? = null

        /**
         * Only this setter declares its return type explicitly. The others infer Builder from
         * apply.
         */
        fun contextId(contextId: String): Builder = apply { this.contextId = contextId }
        fun intersectionWithTags(intersectionWithTags: List<String>) = apply { this.intersectionWithTags = intersectionWithTags }
        fun unionWithTags(unionWithTags: List<String>) = apply { this.unionWithTags = unionWithTags }
        fun messageId(messageId: String?) = apply { this.messageId = messageId }
        fun contextUrl(contextUrl: String?) = apply { this.contextUrl = contextUrl }
        fun displayTitle(displayTitle: String?) = apply { this.displayTitle = displayTitle }
        fun authorName(authorName: String?) = apply { this.authorName = authorName }
        fun topicName(topicName: String?) = apply { this.topicName = topicName }
        fun carouselItemLimit(carouselItemLimit: Int) = apply { this.carouselItemLimit = carouselItemLimit }
        fun enableCarouselViewAll(enableCarouselViewAll: Boolean) = apply { this.enableCarouselViewAll = enableCarouselViewAll }
        fun enableCarouselNestedScrolling(enableNestedScrolling: Boolean) = apply { this.enableCarouselNestedScrolling = enableNestedScrolling }
        fun region(region: String?) = apply { this.region = region }
        fun lang(lang: String?) = apply { this.lang = lang }
        fun namespace(namespace: String) = apply { this.namespace = namespace }
        fun enableEditMode(enableEditMode: Boolean) = apply { this.enableEditMode = enableEditMode }
        fun canvassInputType(canvassInputType: List<CanvassInputType>?) = apply { this.canvassInputType = canvassInputType }
        fun customContextViewHolder(customContextViewHolder: ContextViewHolder?) = apply { this.customContextViewHolder = customContextViewHolder }
        fun carouselListener(carouselListener: CarouselListener?) = apply { this.carouselListener = carouselListener }
        fun authorList(authorList: List<Author>?) = apply { this.authorList = authorList }
        /**
         * Only POPULAR and NEWEST are stored. Any other value, null included, is logged as a
         * handled exception and nothing is thrown. The field then keeps its earlier value, so
         * sortType(null) on a fresh builder leaves POPULAR in place.
         */
        fun sortType(sortType: SortType?) = apply {
            when (sortType) {
                // Both accepted values fall into one branch. A null argument cannot match either
                // constant, so it goes to the else branch.
                SortType.POPULAR, SortType.NEWEST ->
                    this.sortType = sortType
                else ->
                    LoggingUtilsImpl.logHandledException(Exception("Invalid SortType, please use either SortType.POPULAR or SortType.NEWEST"))
            }
        }
        /**
         * Unlike sortType(), this assigns without validation, so any SortType or null reaches the
         * built object.
         */
        fun replySortBy(replySortBy: SortType?) = apply { this.replySortBy = replySortBy }
        /**
         * Stores the message id used for deep linking, separate from messageId() above. It is
         * exposed as deepLinkMessageId on the built object.
         */
        fun deepLinkMessageId(messageId: String?) = apply { this.deepLinkMessageId = messageId }
        /**
         * The setter name differs from the field: deepLinkReplyMessageId() writes deepLinkReplyId.
         */
        fun deepLinkReplyMessageId(replyId: String?) = apply { this.deepLinkReplyId = replyId }
        /**
         * Will be removed in the future, please pass in [userAuthenticationListener] during Canvass
         * initialization instead
         */
        @Deprecated(
            "Will be removed in the future, please pass in userAuthenticationListener during " +
                "Canvass initialization instead"
        )
        /**
         * Still assigns the field despite the deprecation, and clone() calls it, so a listener set
         * here carries over into copies.
         */
        fun userAuthenticationListener(
            userAuthenticationListener: UserAuthenticationListener?
        ) =
            apply { this.userAuthenticationListener = userAuthenticationListener }

        fun streamEventsListener(
            streamEventsListener: StreamEventsListener?
        ) =
            apply { this.streamEventsListener = streamEventsListener }

        fun userInformationClickedListener(
            userInformationClickedListener: UserInformationClickedListener?
        ) =
            apply {
                this.userInformationClickedListener = userInformationClickedListener
            }

        fun customLoggingData(
            customLoggingData: Map<Any, Any>?
        ) =
            apply {
                this.customLoggingData = customLoggingData
            }

        /**
         * Fills deepLinkScreenName. The built object exposes it under the lowercase-l name
         * deeplinkScreenName.
         */
        fun deepLinkScreenName(deepLinkScreenName: ScreenName?) = apply { this.deepLinkScreenName = deepLinkScreenName }

        fun commentTitleClickListener(commentTitleClickListener: CommentTitleClickListener?) = apply { this.commentTitleClickListener = commentTitleClickListener }

        fun canvassActivityResultListener(
                canvassActivityResultListener: CanvassActivityResultListener?
        ) =
            apply {
                this.canvassActivityResultListener = canvassActivityResultListener
            }

        fun userLabelsConfig(userLabelsConfig: UserLabelsConfig?) =
                apply { this.userLabelsConfig = userLabelsConfig }

        fun systemUiVisibility(systemUiVisibility: Int) = apply { this.systemUiVisibility = systemUiVisibility }

        fun customGuidelinesText(customGuidelinesText: SpannableString?) =
                apply { this.customGuidelinesText = customGuidelinesText }

        fun customTrackingParams(customTrackingParams: Map<String, Any>?) = apply { this.customTrackingParams = customTrackingParams }

        fun openWebMigrationNotice(openWebMigrationNotice: OpenWebMigrationNotice?) = apply { this.openWebMigrationNotice = openWebMigrationNotice }

        /**
         * The method name drops "Notice", but it writes openWebMigrationNoticeClickListener.
         */
        fun openWebMigrationClickListener(openWebMigrationNoticeClickListener: OpenWebMigrationNoticeClickListener?) = apply { this.openWebMigrationNoticeClickListener = openWebMigrationNoticeClickListener }

        fun openWebReadOnlyMode(openWebReadOnlyMode: OpenWebReadOnlyMode?) = apply { this.openWebReadOnlyMode = openWebReadOnlyMode }

        /**
         * Each call creates a new CanvassParams from the builder's current state. Changing the
         * builder afterwards does not alter objects already built, because their properties were
         * copied at construction.
         */
        fun build() = CanvassParams(this)
    }

    /**
     * Each property is a var initialized once from the builder. Callers may reassign it later, and
     * those changes affect only this instance.
     */
    var contextId = builder.contextId
    var intersectionWithTags = builder.intersectionWithTags
    var unionWithTags = builder.unionWithTags
    var messageId = builder.messageId
    var contextUrl = builder.contextUrl
    var displayTitle = builder.displayTitle
    var authorName = builder.authorName
    var topicName = builder.topicName
    var carouselItemLimit = builder.carouselItemLimit
    var enableCarouselViewAll = builder.enableCarouselViewAll
    var enableCarouselNestedScrolling = builder.enableCarouselNestedScrolling
    var region = builder.region
    var lang = builder.lang
    var namespace = builder.namespace
    /**
     * The builder field enableEditMode is exposed here as isEnableEditMode, and clone() reads it
     * back under that name.
     */
    var isEnableEditMode = builder.enableEditMode
    var canvassInputType = builder.canvassInputType
    var customContextViewHolder = builder.customContextViewHolder
    var carouselListener = builder.carouselListener
    var authorList = builder.authorList
    var sortType = builder.sortType
    var replySortBy = builder.replySortBy
    var deepLinkMessageId = builder.deepLinkMessageId
    var deepLinkReplyId = builder.deepLinkReplyId
    /**
     * The builder's deepLinkScreenName lands in this lowercase-l property.
     */
    var deeplinkScreenName = builder.deepLinkScreenName

    /**
     * The builder never sets replyToMessage or expandedReplyId. They start null, are assigned only
     * after construction, and clone() does not copy them.
     */
    var replyToMessage: Message? = null
    var expandedReplyId: String? = null

    /**
     * Will be removed in the future, please pass in [userAuthenticationListener] during Canvass
     * initialization instead
     */
    @Deprecated(
        "Will be removed in the future, please pass in userAuthenticationListener during " +
            "Canvass initialization instead"
    )
    /**
     * This is copied like the other listeners, and the same deprecation notice as the builder
     * setter applies.
     */
    var userAuthenticationListener = builder.userAuthenticationListener

    var streamEventsListener = builder.streamEventsListener
    var userInformationClickedListener = builder.userInformationClickedListener
    var customLoggingData = builder.customLoggingData

    var commentTitleClickListener = builder.commentTitleClickListener

    var canvassActivityResultListener = builder.canvassActivityResultListener
    var userLabelsConfig = builder.userLabelsConfig

    var systemUiVisibility = builder.systemUiVisibility

    var customGuidelinesText = builder.customGuidelinesText

    var customTrackingParams = builder.customTrackingParams

    var openWebMigrationNotice = builder.openWebMigrationNotice

    var openWebMigrationNoticeClickListener = builder.openWebMigrationNoticeClickListener

    var openWebReadOnlyMode = builder.openWebReadOnlyMode

    /**
     * The builder never sets this. It starts null and is not carried over by clone().
     */
    var screenName: ScreenName? = null

    // Trending Tags
    var selectedTags: List<String> = builder.selectedTags
    /**
     * Copied from a builder field that has no public setter, so outside this module it keeps its
     * false default until assigned here.
     */
    var enableJalviRex: Boolean = builder.enableJalviRex
    /**
     * This spells out the fully qualified name of the imported TrendingTagsListener type, so it is
     * the same type as the builder field.
     */
    var jalviRexListener:
        com.yahoo.canvass.widget.trendingtags.external.api
            .TrendingTagsListener? =
        builder.jalviRexListener

    // Comment Sharing
    var enableCommentSharing: Boolean = builder.enableCommentSharing
    /**
     * The property name differs from its source: the builder's commentShareClickListener becomes
     * customShareSheetAction, and clone() maps it back.
     */
    var customShareSheetAction: CommentShareClickListener? = builder.commentShareClickListener
    var canvassShareContent: CanvassShareContent? = builder.canvassShareContent

    /**
     * Holds the copy helper so callers can duplicate a configuration without an existing Builder.
     */
    companion object {

        /**
         * Copies by replaying each public property through the Builder setters, then builds.
         * Because values pass through the setters, sortType is checked again: if a caller
         * reassigned it to a value other than POPULAR or NEWEST, the copy logs the handled
         * exception and keeps POPULAR. Lists, maps and listeners are passed as the same
         * references, so both objects share them.
         */
        fun clone(canvassParams: CanvassParams) = Builder()
                .contextId(canvassParams.contextId)
                .intersectionWithTags(canvassParams.intersectionWithTags)
                .unionWithTags(canvassParams.unionWithTags)
                .messageId(canvassParams.messageId)
                .contextUrl(canvassParams.contextUrl)
                .displayTitle(canvassParams.displayTitle)
                .authorName(canvassParams.authorName)
                .topicName(canvassParams.topicName)
                .carouselItemLimit(canvassParams.carouselItemLimit)
                .enableCarouselNestedScrolling(canvassParams.enableCarouselNestedScrolling)
                .enableCarouselViewAll(canvassParams.enableCarouselViewAll)
                .region(canvassParams.region)
                .lang(canvassParams.lang)
                .namespace(canvassParams.namespace)
                .enableEditMode(canvassParams.isEnableEditMode)
                .canvassInputType(canvassParams.canvassInputType)
                .carouselListener(canvassParams.carouselListener)
                .authorList(canvassParams.authorList)
                .sortType(canvassParams.sortType)
                .replySortBy(canvassParams.replySortBy)
                .deepLinkMessageId(canvassParams.deepLinkMessageId)
                .deepLinkReplyMessageId(canvassParams.deepLinkReplyId)
                .userAuthenticationListener(canvassParams.userAuthenticationListener)
                .streamEventsListener(canvassParams.streamEventsListener)
                .userInformationClickedListener(canvassParams.userInformationClickedListener)
                .customContextViewHolder(canvassParams.customContextViewHolder)
                .customLoggingData(canvassParams.customLoggingData)
                .commentTitleClickListener(canvassParams.commentTitleClickListener)
                .deepLinkScreenName(canvassParams.deeplinkScreenName)
                .canvassActivityResultListener(canvassParams.canvassActivityResultListener)
                .userLabelsConfig(canvassParams.userLabelsConfig)
                .systemUiVisibility(canvassParams.systemUiVisibility)
                .customGuidelinesText(canvassParams.customGuidelinesText)
                .customTrackingParams(canvassParams.customTrackingParams)
                .openWebMigrationNotice(canvassParams.openWebMigrationNotice)
                .openWebMigrationClickListener(canvassParams.openWebMigrationNoticeClickListener)
                .openWebReadOnlyMode(canvassParams.openWebReadOnlyMode)
                .apply {
                    // These six fields have no fluent setter, so they are assigned directly inside
                    // apply before build().
                    this.selectedTags = canvassParams.selectedTags
                    this.enableJalviRex = canvassParams.enableJalviRex
                    this.jalviRexListener = canvassParams.jalviRexListener
                    this.enableCommentSharing = canvassParams.enableCommentSharing
                    // The customShareSheetAction property goes back into the builder's
                    // commentShareClickListener, undoing the rename made at construction.
                    this.commentShareClickListener = canvassParams.customShareSheetAction
                    this.canvassShareContent = canvassParams.canvassShareContent
                }
                .build()
    }
}
