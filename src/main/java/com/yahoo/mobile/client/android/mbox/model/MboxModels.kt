package com.yahoo.mobile.client.android.mbox.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.yahoo.mobile.client.android.mbox.tracking.MboxSpaceType
import kotlinx.parcelize.Parcelize

/** A message category of an app; the server lists messages by these. */
@Parcelize
data class MboxCategory(val appId: String, val category: String) : Parcelable

/** The signed-in user, identified to the server by the cookie. */
@Parcelize
data class MboxUserInfo(val cookie: String) : Parcelable

/** The space id that each kind of screen is tracked under. */
@Parcelize
class MboxSpaceIdConfig(private val spaceIds: HashMap<MboxSpaceType, Long>) : Parcelable {
    /** 0 for a screen without a space id. */
    fun getSpaceId(type: MboxSpaceType): Long = spaceIds[type] ?: 0L

    class Builder {
        private val spaceIds = HashMap<MboxSpaceType, Long>()

        fun setSpaceId(type: MboxSpaceType, spaceId: Long): Builder = apply { spaceIds[type] = spaceId }

        fun build() = MboxSpaceIdConfig(spaceIds)
    }
}

/** How the tab host shows: with or without its tab bar, in the Mbox theme or a forced one. */
@Parcelize
data class MboxTabHostUiSpec(val showTabBar: Boolean = true, val forceThemeId: Int = 0) : Parcelable

/** One tab: the message categories it lists and how it is titled and tracked. */
@Parcelize
data class MboxTabConfig(
    val title: String,
    val appId: String?,
    val categories: List<MboxCategory>,
    val tags: String?,
    val listingLimit: Int,
    val showPropertyIcon: Boolean,
    val showPropertyIconAppIds: List<String>,
    val i13nScreenName: String,
    val i13nParamOfScreenName: String,
    val i13nEventName: String
) : Parcelable {

    class Builder {
        private var title = ""
        private var appId: String? = null
        private val categories = mutableListOf<MboxCategory>()
        private var tags: String? = null
        private var listingLimit = 20
        private var showPropertyIcon = false
        private val showPropertyIconAppIds = mutableListOf<String>()
        private var screenName = ""
        private var paramOfScreenName = ""
        private var eventName = ""

        fun setTitle(title: String) = apply { this.title = title }
        fun setAppId(appId: String) = apply { this.appId = appId }
        fun addCategory(category: MboxCategory) = apply { categories.add(category) }
        fun setShowPropertyIcon(show: Boolean) = apply { showPropertyIcon = show }
        fun setScreenName(name: String) = apply { screenName = name }
        fun setParamOfScreenName(param: String) = apply { paramOfScreenName = param }
        fun setEventName(name: String) = apply { eventName = name }

        fun build() = MboxTabConfig(title, appId, categories.toList(), tags, listingLimit, showPropertyIcon,
            showPropertyIconAppIds.toList(), screenName, paramOfScreenName, eventName)
    }
}

/** The message box: its tabs, user, tracking space ids and look. */
@Parcelize
data class MboxTabHostConfig(
    val tabs: List<MboxTabConfig>,
    val userInfo: MboxUserInfo,
    val spaceIdConfig: MboxSpaceIdConfig,
    val uiSpec: MboxTabHostUiSpec
) : Parcelable {

    class Builder {
        private val tabs = mutableListOf<MboxTabConfig>()
        private var userInfo: MboxUserInfo? = null
        private var spaceIdConfig = MboxSpaceIdConfig.Builder().build()
        private var uiSpec = MboxTabHostUiSpec()

        fun addTab(tab: MboxTabConfig) = apply { tabs.add(tab) }
        fun setUserInfo(userInfo: MboxUserInfo) = apply { this.userInfo = userInfo }
        fun setSpaceIdConfig(config: MboxSpaceIdConfig) = apply { spaceIdConfig = config }
        fun setUiSpec(uiSpec: MboxTabHostUiSpec) = apply { this.uiSpec = uiSpec }

        /** Throws IllegalArgumentException without a user or a tab. */
        fun build(): MboxTabHostConfig {
            require(tabs.isNotEmpty()) { "no tabs" }
            return MboxTabHostConfig(tabs.toList(), requireNotNull(userInfo) { "no userInfo" }, spaceIdConfig, uiSpec)
        }
    }
}

enum class MboxMessageStatus(val value: Int) {
    Unseen(0),
    Seen(1),
    Clicked(2)
}

enum class MboxThumbnailStyle(val value: String) {
    Square("square"),
    Circle("circle")
}

/** What a message shows and where it leads. */
data class MboxMessageData(
    val title: String? = null,
    val description: String? = null,
    val avatarUrl: String? = null,
    val thumbnailUrl: String? = null,
    val thumbnailStyle: String? = null,
    val oid: String? = null,
    val deepLink: String? = null,
    val universalLink: String? = null
)

/** One message; createdAt is in milliseconds since the epoch, status a [MboxMessageStatus] value. */
data class MboxMessage(
    val id: String? = null,
    val appId: String? = null,
    val createdAt: Long? = null,
    var status: Int? = null,
    val data: MboxMessageData? = null
) {
    /** A message can be listed only with an id, an app id and something to show. */
    fun isValid(): Boolean = !id.isNullOrEmpty() && !appId.isNullOrEmpty() && data != null
}

data class MboxPagination(@SerializedName("nextOffset") val nextOffset: String? = null)

/** A server answer: a page of messages, or an unseen count in resultsTotal. */
data class MboxApiResponse(
    val messages: List<MboxMessage>? = null,
    val pagination: MboxPagination? = null,
    val resultsTotal: Int? = null
)
