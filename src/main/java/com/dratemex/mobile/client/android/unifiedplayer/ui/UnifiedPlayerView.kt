package com.dratemex.mobile.client.android.unifiedplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem
import com.dratemex.mobile.client.android.nielsen.NielsenAnalytics
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.VDMSPlayerImpl
import com.dratemex.mobile.client.android.player.ui.PlayerView
import com.dratemex.mobile.client.android.player.ui.PlayerViewEventListener
import com.dratemex.mobile.client.android.player.ui.accessibility.UIAccessibilityUtil
import com.dratemex.mobile.client.android.player.ui.widget.WindowUtils
import com.dratemex.mobile.client.android.sapiMediaItemProvider.config.SapiMediaItemProviderConfig
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.VideoAnnotationWebview
import com.dratemex.mobile.client.android.videoconfig.config.FeatureManager

open class UnifiedPlayerView : PlayerView {
    private val TAG = UnifiedPlayerView::class.java.name

    private val playerViewEventListener: PlayerViewEventListener =
        PlayerViewEventListenerLocal()

    /**
     * Keyed by Plugin.name, so adding a plugin whose name is already present replaces the earlier
     * one.
     */
    private val pluginsMap = mutableMapOf<String, Plugin>()

    /**
     * This read-only view of the live map shows plugins added later.
     */
    val plugins: Map<String, Plugin>
        get () = pluginsMap

    fun addPlugin(plugin: Plugin) {
        pluginsMap[plugin.name] = plugin
    }

    fun getPlugin(name: String): Plugin? = pluginsMap[name]

    /**
     * Simple constructor to use when creating a PlayerView from code.
     *
     * @param context The [Context] the player view is running in.
     */
    constructor(context: Context) : super(context) {
        // Each constructor sets the content description, so a new constructor must do the same.
        UIAccessibilityUtil.setContentDescriptionPlayerView(this)
    }

    /**
     * Creates a new instance with the given XML attributes.
     *
     * @param context The [Context] the player view is running in.
     * @param attrs The attributes in the XML player view element.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        UIAccessibilityUtil.setContentDescriptionPlayerView(this)
    }

    /**
     * Creates a new instance with the given XML attributes and default style attribute.
     *
     * @param context The [Context] the player view is running in.
     * @param attrs The attributes in the XML player view element.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that defines the default values for the player view.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        UIAccessibilityUtil.setContentDescriptionPlayerView(this)
    }

    /**
     * Creates a new instance with a [PlayerView] style resource.
     *
     * @param context The [Context] the player view is running in.
     * @param attrs The attributes in the XML player view element.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that defines the default values for the player view.
     * @param defStyleRes A resource identifier of a style resource that supplies default values for the player view, used only if defStyleAttr is 0 or can not be found in the theme. Can be 0 to not look for defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
            context, attrs, defStyleAttr, defStyleRes
    ) {
        UIAccessibilityUtil.setContentDescriptionPlayerView(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while the view is attached, so content changes while
        // detached never reach setupNielsen.
        addPlayerViewEventListener(playerViewEventListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removePlayerViewEventListener(playerViewEventListener)
    }

    override fun bind(player: VDMSPlayer?) {
        super.bind(player)
        if (player is VDMSPlayerImpl) {
            // Only VDMSPlayerImpl gets the Uplynk break schemes. The new scheme feeds OMSDK ads
            // and the old one feeds preplay ads; other players bind unchanged.
            player.liveInStreamBreakManager.apply {
                uplynkOmsdkAdScheme = SapiMediaItemProviderConfig.getInstance().newUplynkLiveBreakScheme
                uplynkPreplayAdScheme = SapiMediaItemProviderConfig.getInstance().oldUplynkLiveBreakScheme
            }
        }
    }

    private fun findViewThenUpdateAnnotationContext(annotationContext: Map<String, Any>) {
        // Only the first VideoAnnotationWebview child found is updated.
        val videoAnnotationWebView = WindowUtils.findFirstChildViewOrNull(VideoAnnotationWebview::class.java, this)
        if (videoAnnotationWebView != null) {
            videoAnnotationWebView.updateAnnotationContext(annotationContext)
        } else {
            Log.i(TAG, "Unable to Update Video AnnotationContext: videoAnnotationWebview not found")
        }
    }

    private fun getFeatureManager(): FeatureManager {
        return UnifiedPlayerSdk.instance.featureManager
    }

    private fun isGDPRjurisdiction(): Boolean {
        return getFeatureManager().isGDPR
    }

    private fun hasGDPRConsent(): Boolean {
        return getFeatureManager().gdprConsent != null
    }

    private fun setupNielsen(mediaItem: MediaItem<*, *, *, *, *, *>?) {
        getNielsenAnalytics()?.let {
            // With no Nielsen instance, or with the feature off, the disable flag, media item and
            // telemetry listener all stay as they were.
            if (!isNielsenEnabled()) {
                return
            }

            // Nielsen runs outside GDPR jurisdiction, or inside it only when some consent value is
            // set; any non-null gdprConsent counts as consent.
            if (isGDPRjurisdiction() && hasGDPRConsent() || !isGDPRjurisdiction()) {
                it.disable(false)
                it.mediaItem = mediaItem
                // If no player is bound, only the Nielsen object is updated, and it is never
                // attached as a listener here.
                player?.addTelemetryListener(it)
            } else {
                it.disable(true)
                it.mediaItem = null
                player?.removeTelemetryListener(it)
            }
        }
    }

    private fun getNielsenAnalytics(): NielsenAnalytics? {
        return UnifiedPlayerSdk.instance.getNielsenAnalytics()
    }

    private fun isNielsenEnabled(): Boolean {
        return getFeatureManager().isNielsenEnabled
    }

    /**
     * Updates Video annotation object with new annotationContext data.
     * @param annotationContext new map of key/value pairs
     */
    fun updateAnnotationContext(annotationContext: Map<String, Any>) {
        // Failures are logged and swallowed, so callers never see an exception from an annotation
        // update.
        try {
            findViewThenUpdateAnnotationContext(annotationContext)
        } catch (ex: Exception) {
            TinyLoggerBase.logE(TAG, "Exception - UpdateAnnotationContext:", ex)
        }
    }


    inner class PlayerViewEventListenerLocal : PlayerViewEventListener {

        override fun onContentChanged(contentType: Int, newItem: MediaItem<*, *, *, *, *, *>?,
                                      newBreak: BreakItem?) {
            super.onContentChanged(contentType, newItem, newBreak)
            setupNielsen(newItem)
        }

        override fun onPlayComplete() {
            super.onPlayComplete()
            // A null item clears Nielsen's media item, but when Nielsen is allowed it stays
            // enabled and the listener is added again.
            setupNielsen(null)
        }

        override fun onPlayIncomplete() {
            super.onPlayIncomplete()
            setupNielsen(null)
        }
    }
}
