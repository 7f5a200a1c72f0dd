/*
 * Guards an Android WebView against use after it has been torn down. destroy() stops loading,
 * clears the chrome client, detaches the view from its parent and drops its children, calls the
 * platform destroy, and only then sets the isDestroyed flag. Every other override first asks
 * isInvalidCall(). Once the flag is set, that check files a handled-exception report naming the
 * calling thread, and the override returns a neutral value such as false, 0, null, an empty
 * string, or a main-looper Handler or Looper instead of reaching WebView. Five overrides only
 * report and still call through. The flag is the only state the overrides share.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import com.yahoo.mobile.common.util.YCrashHelper
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslCertificate
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.SparseArray
import android.view.DragEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStructure
import android.view.accessibility.AccessibilityNodeProvider
import android.view.autofill.AutofillValue
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.textclassifier.TextClassifier
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView wrapper that prevents any WebView method calls after WebView destroy().
 * Such calls are skipped and reported as handled exceptions.
 */
open class AbuWebView : WebView {
    /**
     * The constructors forward unchanged to WebView's matching constructors, so inflation from XML
     * and creation in code both start with isDestroyed false.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Set once destroy() has completed
    @Volatile
    var isDestroyed: Boolean = false


    private fun isInvalidCall(): Boolean {
        if (isDestroyed) {
            // Worked case: after destroy, getUrl() called on a thread named main logs a handled
            // exception whose message ends "This is called in main", and getUrl then returns an
            // empty string.
            YCrashHelper.logHandledExceptionInBackground(
                AbuWebViewException("WebView has been destroyed; This is called in " + Thread.currentThread().name)
            )
            return true
        }
        return false
    }

    /**
     * Order matters here. stopLoading() and the webChromeClient assignment go through this class's
     * own overrides. They still reach WebView only because isDestroyed stays false until the last
     * line. destroy itself has no flag check, so a repeated call runs the same steps: stopLoading
     * and the chrome-client setter then each file a report and skip, and super.destroy() is called
     * again.
     */
    override fun destroy() {
        // The breadcrumbs before cleanup and before the platform destroy let a crash report show
        // which stage was reached when something failed.
        YCrashManager.leaveBreadcrumb("AbuWebView destroy: start")
        // stop ongoing network communication
        stopLoading()

        // cleanup web chrome client
        this.webChromeClient = null

        // remove this view from parent view
        (parent as? ViewGroup)?.removeView(this)
        // removeAllViews is not overridden in this class, so it goes straight to ViewGroup whether
        // or not the view is destroyed.
        removeAllViews()

        // destroy webview
        YCrashManager.leaveBreadcrumb("AbuWebView destroy: call super")
        // Any callback the platform makes into these overrides while super.destroy() runs is still
        // forwarded, because the flag is not yet set.
        super.destroy()

        // Once this is true, every override below short-circuits, and the flag is never reset
        // anywhere in this class.
        isDestroyed = true
    }






    ///////////////////////////////////////////////////////////////////////////
    // Below is over-write all methods to check is destroyed
    ///////////////////////////////////////////////////////////////////////////
    override fun loadUrl(url: String) {
        // Every guarded override follows this pattern: check, return early with a fallback when
        // destroyed, and otherwise delegate to WebView with the arguments unchanged.
        if (isInvalidCall()) return

        super.loadUrl(url)
    }

    /**
     * After destroy, neither the URL nor the header map reaches WebView. The headers are passed
     * through as given otherwise.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        if (isInvalidCall()) return

        super.loadUrl(url, additionalHttpHeaders)
    }

    /**
     * When the call is skipped, the callback is never invoked, so a caller waiting for the saved
     * file name receives nothing.
     */
    override fun saveWebArchive(basename: String, autoname: Boolean, callback: ValueCallback<String>?) {
        if (isInvalidCall()) return

        super.saveWebArchive(basename, autoname, callback)
    }

    override fun saveWebArchive(filename: String) {
        if (isInvalidCall()) return

        super.saveWebArchive(filename)
    }

    override fun autofill(values: SparseArray<AutofillValue>) {
        if (isInvalidCall()) {
            return
        }
        super.autofill(values)
    }

    /**
     * The three navigation queries all answer false after destroy, so back-button handling treats
     * the destroyed view as having no history.
     */
    override fun canGoBack(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.canGoBack()
    }

    override fun canGoBackOrForward(steps: Int): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.canGoBackOrForward(steps)
    }

    override fun canGoForward(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.canGoForward()
    }

    override fun clearCache(includeDiskFiles: Boolean) {
        if (isInvalidCall()) {
            return
        }
        super.clearCache(includeDiskFiles)
    }

    override fun clearFormData() {
        if (isInvalidCall()) {
            return
        }
        super.clearFormData()
    }

    override fun clearHistory() {
        if (isInvalidCall()) {
            return
        }
        super.clearHistory()
    }

    override fun clearMatches() {
        if (isInvalidCall()) {
            return
        }
        super.clearMatches()
    }

    override fun clearSslPreferences() {
        if (isInvalidCall()) {
            return
        }
        super.clearSslPreferences()
    }

    /**
     * All scroll metrics report 0 after destroy. Scroll bars and scrolling parents then see an
     * empty, unscrolled view, for example a range of 0 with an offset of 0.
     */
    override fun computeHorizontalScrollOffset(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.computeHorizontalScrollOffset()
    }

    override fun computeHorizontalScrollRange(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.computeHorizontalScrollRange()
    }

    /**
     * computeScroll runs during drawing, so skipping it stops any scroll animation on a destroyed
     * view from advancing.
     */
    override fun computeScroll() {
        if (isInvalidCall()) {
            return
        }
        super.computeScroll()
    }

    override fun computeVerticalScrollExtent(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.computeVerticalScrollExtent()
    }

    override fun computeVerticalScrollOffset(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.computeVerticalScrollOffset()
    }

    override fun computeVerticalScrollRange(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.computeVerticalScrollRange()
    }

    override fun copyBackForwardList(): WebBackForwardList {
        // The check's result is ignored here: the call is reported but still forwarded, and
        // WebView's value is returned even after destroy. The same applies to
        // createWebMessageChannel, getSettings, getTextClassifier and onCreateInputConnection.
        isInvalidCall()
        return super.copyBackForwardList()
    }

    override fun createWebMessageChannel(): Array<WebMessagePort> {
        isInvalidCall()
        return super.createWebMessageChannel()
    }

    /**
     * Skipping both dispatchDraw and onDraw leaves the canvas untouched for a destroyed view, so
     * neither the page nor any child views are painted.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (isInvalidCall()) {
            return
        }
        super.dispatchDraw(canvas)
    }

    /**
     * A false result tells the framework the key was not consumed, so dispatch carries on to other
     * handlers. The same holds for the other input-event overrides below.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.dispatchKeyEvent(event)
    }

    override fun documentHasImages(response: Message) {
        if (isInvalidCall()) {
            return
        }
        super.documentHasImages(response)
    }

    /**
     * When the call is skipped, the script is not run and resultCallback is never called. Code
     * that waits for a result must not assume the callback will always fire.
     */
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        if (isInvalidCall()) {
            return
        }
        super.evaluateJavascript(script, resultCallback)
    }

    override fun findAllAsync(find: String) {
        if (isInvalidCall()) {
            return
        }
        super.findAllAsync(find)
    }

    /**
     * Returning null reports that nothing inside this view holds focus.
     */
    override fun findFocus(): View? {
        if (isInvalidCall()) {
            return null
        }
        return super.findFocus()
    }

    override fun findNext(forward: Boolean) {
        if (isInvalidCall()) {
            return
        }
        super.findNext(forward)
    }

    override fun flingScroll(vx: Int, vy: Int) {
        if (isInvalidCall()) {
            return
        }
        super.flingScroll(vx, vy)
    }

    /**
     * An empty class name is returned after destroy instead of WebView's own accessibility class
     * name.
     */
    override fun getAccessibilityClassName(): CharSequence {
        if (isInvalidCall()) {
            return ""
        }
        return super.getAccessibilityClassName()
    }

    override fun getAccessibilityNodeProvider(): AccessibilityNodeProvider? {
        if (isInvalidCall()) {
            return null
        }
        return super.getAccessibilityNodeProvider()
    }

    override fun getCertificate(): SslCertificate? {
        if (isInvalidCall()) {
            return null
        }
        return super.getCertificate()
    }

    override fun getContentHeight(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.getContentHeight()
    }

    override fun getFavicon(): Bitmap? {
        if (isInvalidCall()) {
            return null
        }
        return super.getFavicon()
    }

    /**
     * Unlike the other getters, this returns a new Handler on the main looper rather than null, so
     * callers that post through the view's handler still get an object. Each call after destroy
     * creates a separate Handler.
     */
    override fun getHandler(): Handler? {
        if (isInvalidCall()) {
            return Handler(Looper.getMainLooper())
        }
        return super.getHandler()
    }

    /**
     * The URL, original URL and title getters return an empty string rather than null after
     * destroy. A caller testing for null will not see it, so isDestroyed is the way to tell a
     * destroyed view from a blank page.
     */
    override fun getOriginalUrl(): String? {
        if (isInvalidCall()) {
            return ""
        }
        return super.getOriginalUrl()
    }

    override fun getProgress(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.getProgress()
    }

    /**
     * After destroy this answers true, unlike the other Boolean fallbacks in this class, which
     * answer false.
     */
    override fun getRendererPriorityWaivedWhenNotVisible(): Boolean {
        if (isInvalidCall()) {
            return true
        }
        return super.getRendererPriorityWaivedWhenNotVisible()
    }

    override fun getRendererRequestedPriority(): Int {
        if (isInvalidCall()) {
            return 0
        }
        return super.getRendererRequestedPriority()
    }

    /**
     * Kotlin reads of the settings property call this getter, so property-style access on a
     * destroyed view also files a report.
     */
    override fun getSettings(): WebSettings {
        isInvalidCall()
        return super.getSettings()
    }

    override fun getTextClassifier(): TextClassifier {
        isInvalidCall()

        return super.getTextClassifier()
    }

    override fun getTitle(): String? {
        if (isInvalidCall()) {
            return ""
        }
        return super.getTitle()
    }

    override fun getUrl(): String? {
        if (isInvalidCall()) {
            return ""
        }
        return super.getUrl()
    }

    override fun getWebChromeClient(): WebChromeClient? {
        if (isInvalidCall()) {
            return null
        }
        return super.getWebChromeClient()
    }

    /**
     * The main looper is returned as the fallback, so code comparing threads against the WebView
     * looper still gets a non-null Looper.
     */
    override fun getWebViewLooper(): Looper {
        if (isInvalidCall()) {
            return Looper.getMainLooper()
        }
        return super.getWebViewLooper()
    }

    override fun goBack() {
        if (isInvalidCall()) {
            return
        }
        super.goBack()
    }

    override fun goBackOrForward(steps: Int) {
        if (isInvalidCall()) {
            return
        }
        super.goBackOrForward(steps)
    }

    override fun goForward() {
        if (isInvalidCall()) {
            return
        }
        super.goForward()
    }

    override fun invokeZoomPicker() {
        if (isInvalidCall()) {
            return
        }
        super.invokeZoomPicker()
    }

    override fun isPrivateBrowsingEnabled(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.isPrivateBrowsingEnabled()
    }

    override fun isVisibleToUserForAutofill(virtualId: Int): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.isVisibleToUserForAutofill(virtualId)
    }

    /**
     * After destroy, neither this nor loadDataWithBaseURL loads content, and no page callbacks
     * follow from the skipped call.
     */
    override fun loadData(data: String, mimeType: String?, encoding: String?) {
        if (isInvalidCall()) {
            return
        }
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        if (isInvalidCall()) {
            return
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    /**
     * If a destroyed view is attached to a window again, WebView's attach handling is not run.
     */
    override fun onAttachedToWindow() {
        if (isInvalidCall()) {
            return
        }
        super.onAttachedToWindow()
    }

    override fun onCheckIsTextEditor(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onCheckIsTextEditor()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (isInvalidCall()) {
            return
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        isInvalidCall()
        return super.onCreateInputConnection(outAttrs)
    }

    override fun onDragEvent(event: DragEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onDragEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        if (isInvalidCall()) {
            return
        }
        super.onDraw(canvas)
    }

    override fun onFinishTemporaryDetach() {
        if (isInvalidCall()) {
            return
        }
        super.onFinishTemporaryDetach()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (isInvalidCall()) {
            return
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onGenericMotionEvent(event)
    }

    override fun onHoverEvent(event: MotionEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onHoverEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Worked case: once the view is destroyed, any pair of measure specs produces a 0 by 0
     * measured size, so the parent lays it out with no area.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isInvalidCall()) {
            // The framework requires a measured size even from a destroyed view.
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (isInvalidCall()) {
            return
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * onPause and onResume are skipped after destroy, so lifecycle code forwarding to this view
     * has no effect on it.
     */
    override fun onPause() {
        if (isInvalidCall()) {
            return
        }
        super.onPause()
    }

    override fun onProvideAutofillVirtualStructure(structure: ViewStructure?, flags: Int) {
        if (isInvalidCall()) {
            return
        }
        super.onProvideAutofillVirtualStructure(structure, flags)
    }

    override fun onProvideVirtualStructure(structure: ViewStructure?) {
        if (isInvalidCall()) {
            return
        }
        super.onProvideVirtualStructure(structure)
    }

    override fun onResume() {
        if (isInvalidCall()) {
            return
        }
        super.onResume()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (isInvalidCall()) {
            return
        }
        super.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        if (isInvalidCall()) {
            return
        }
        super.onSizeChanged(w, h, ow, oh)
    }

    override fun onStartTemporaryDetach() {
        if (isInvalidCall()) {
            return
        }
        super.onStartTemporaryDetach()
    }

    override fun onTrackballEvent(event: MotionEvent?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.onTrackballEvent(event)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (isInvalidCall()) {
            return
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (isInvalidCall()) {
            return
        }
        super.onWindowFocusChanged(hasWindowFocus)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        if (isInvalidCall()) {
            return
        }
        super.onWindowVisibilityChanged(visibility)
    }

    override fun pageDown(bottom: Boolean): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.pageDown(bottom)
    }

    override fun pageUp(top: Boolean): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.pageUp(top)
    }

    /**
     * In WebView, pauseTimers and resumeTimers act on every WebView in the process. Once this
     * instance is destroyed, lifecycle code that routes them through it no longer pauses or
     * resumes timers for any other WebView.
     */
    override fun pauseTimers() {
        if (isInvalidCall()) {
            return
        }
        super.pauseTimers()
    }

    override fun performLongClick(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.performLongClick()
    }

    /**
     * After destroy, the POST body is not sent and no navigation starts.
     */
    override fun postUrl(url: String, postData: ByteArray) {
        if (isInvalidCall()) {
            return
        }
        super.postUrl(url, postData)
    }

    /**
     * When the call is skipped, the visual-state callback is never delivered for this requestId.
     */
    override fun postVisualStateCallback(requestId: Long, callback: VisualStateCallback) {
        if (isInvalidCall()) {
            return
        }
        super.postVisualStateCallback(requestId, callback)
    }

    /**
     * After destroy, the message is dropped and nothing is delivered to the page.
     */
    override fun postWebMessage(message: WebMessage, targetOrigin: Uri) {
        if (isInvalidCall()) {
            return
        }
        super.postWebMessage(message, targetOrigin)
    }

    override fun reload() {
        if (isInvalidCall()) {
            return
        }
        super.reload()
    }

    /**
     * After destroy, removing a JavaScript interface is a no-op that only files a report.
     */
    override fun removeJavascriptInterface(name: String) {
        if (isInvalidCall()) {
            return
        }
        super.removeJavascriptInterface(name)
    }

    override fun requestChildRectangleOnScreen(child: View, rect: Rect, immediate: Boolean): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.requestChildRectangleOnScreen(child, rect, immediate)
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.requestFocus(direction, previouslyFocusedRect)
    }

    override fun requestFocusNodeHref(hrefMsg: Message?) {
        if (isInvalidCall()) {
            return
        }
        super.requestFocusNodeHref(hrefMsg)
    }

    override fun requestImageRef(msg: Message) {
        if (isInvalidCall()) {
            return
        }
        super.requestImageRef(msg)
    }

    /**
     * A null return tells the caller that no back-forward list was restored from inState.
     */
    override fun restoreState(inState: Bundle): WebBackForwardList? {
        if (isInvalidCall()) {
            return null
        }
        return super.restoreState(inState)
    }

    override fun resumeTimers() {
        if (isInvalidCall()) {
            return
        }
        super.resumeTimers()
    }

    /**
     * The annotation silences the deprecation warning on saveState. After destroy, nothing is
     * written into outState and null is returned.
     */
    @Suppress("DEPRECATION")
    override fun saveState(outState: Bundle): WebBackForwardList? {
        if (isInvalidCall()) {
            return null
        }
        return super.saveState(outState)
    }

    override fun setBackgroundColor(color: Int) {
        if (isInvalidCall()) {
            return
        }
        super.setBackgroundColor(color)
    }

    override fun setDownloadListener(listener: DownloadListener?) {
        if (isInvalidCall()) {
            return
        }
        super.setDownloadListener(listener)
    }

    override fun setFindListener(listener: FindListener?) {
        if (isInvalidCall()) {
            return
        }
        super.setFindListener(listener)
    }

    override fun setInitialScale(scaleInPercent: Int) {
        if (isInvalidCall()) {
            return
        }
        super.setInitialScale(scaleInPercent)
    }

    override fun setLayerType(layerType: Int, paint: Paint?) {
        if (isInvalidCall()) {
            return
        }
        super.setLayerType(layerType, paint)
    }

    /**
     * After destroy, new layout params are dropped, so the view keeps the params it already had.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (isInvalidCall()) {
            return
        }
        super.setLayoutParams(params)
    }

    override fun setNetworkAvailable(networkUp: Boolean) {
        if (isInvalidCall()) {
            return
        }
        super.setNetworkAvailable(networkUp)
    }

    override fun setOverScrollMode(mode: Int) {
        if (isInvalidCall()) {
            return
        }
        super.setOverScrollMode(mode)
    }

    /**
     * After destroy, the requested priority and visibility policy are not applied, and the
     * matching getters return their fallbacks.
     */
    override fun setRendererPriorityPolicy(rendererRequestedPriority: Int, waivedWhenNotVisible: Boolean) {
        if (isInvalidCall()) {
            return
        }
        super.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible)
    }

    override fun setScrollBarStyle(style: Int) {
        if (isInvalidCall()) {
            return
        }
        super.setScrollBarStyle(style)
    }

    override fun setTextClassifier(textClassifier: TextClassifier?) {
        if (isInvalidCall()) {
            return
        }
        super.setTextClassifier(textClassifier)
    }

    /**
     * destroy() clears the chrome client through this override while the flag is still false. Any
     * assignment made after destroy is dropped.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        if (isInvalidCall()) {
            return
        }
        super.setWebChromeClient(client)
    }

    /**
     * A WebViewClient set after destroy is ignored, so none of its callbacks are registered.
     */
    override fun setWebViewClient(client: WebViewClient) {
        if (isInvalidCall()) {
            return
        }
        super.setWebViewClient(client)
    }

    /**
     * destroy() calls this as its first step, before the flag is set, so that call still reaches
     * WebView. Later calls only report.
     */
    override fun stopLoading() {
        if (isInvalidCall()) {
            return
        }
        super.stopLoading()
    }

    /**
     * After destroy, zoomBy does nothing, and zoomIn and zoomOut return false as if no zoom change
     * were possible.
     */
    override fun zoomBy(zoomFactor: Float) {
        if (isInvalidCall()) {
            return
        }
        super.zoomBy(zoomFactor)
    }

    override fun zoomIn(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.zoomIn()
    }

    override fun zoomOut(): Boolean {
        if (isInvalidCall()) {
            return false
        }
        return super.zoomOut()
    }

    /**
     * This is created only to be handed to YCrashHelper in isInvalidCall; nothing in this class
     * throws it. Deriving from IllegalStateException files the report as a wrong-state error.
     */
    class AbuWebViewException(msg: String) : IllegalStateException(msg)

}
