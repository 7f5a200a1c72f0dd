/*
 * Loads pages of GIFs, either from a search query or the popular list, and pushes them to a
 * GifSelectorView. Each call checks the network, resets paging state when clear is true, then
 * subscribes to the interactor on a background scheduler and delivers results on the main thread.
 * The offset from each response drives the next page request, and a running count caps the total
 * at MAX_GIFS_ALLOWED. Only one request is live at a time because each new request clears the
 * CompositeDisposable.
 */
package com.yahoo.canvass.stream.ui.presenter

import android.content.Context
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.gif.GifStream
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.domain.interactor.StreamInteractor
import com.yahoo.canvass.stream.ui.view.widget.GifSelectorView
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.Constants
import com.yahoo.canvass.stream.utils.NetworkUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import javax.inject.Inject

class GifPresenter(private val context: Context, view: GifSelectorView) {
    private val gifCompositeDisposable = CompositeDisposable()
    private val view: GifSelectorView? = view
    @Inject @JvmField var interactor: StreamInteractor? = null
    /**
     * Paging token from the last response; null means no further page can be requested unless
     * clear starts over.
     */
    private var offset: String? = null
    private var query: String? = null
    /**
     * Grows by each page's size and is reset only when clear is true.
     */
    private var gifsLoadedSoFar = 0

    init {
        CanvassInjector.getDaggerStreamComponent().inject(this)
    }

    /**
     * Unsubscribe from the [CompositeDisposable].
     */
    private fun unsubscribe() {
        gifCompositeDisposable.clear()
    }

    private fun updateGifsInView(gifStream: GifStream, clear: Boolean) {
        // A response without gifResponse is silently dropped, with neither an update nor an error.
        gifStream.gifResponse?.let {
            val gifs = it.gifs
            // Called before the count is increased, so the last_page check below sees the total
            // from earlier pages only.
            updateNextOffset(it.offset, clear)
            if (gifs != null) {
                gifsLoadedSoFar += gifs.size
                view?.updateGifs(clear, gifs.toMutableList())
            } else {
                view?.onLoadError(R.string.canvass_gif_error)
            }
        }
    }

    private fun updateNextOffset(offset: String?, clearList: Boolean) {
        this.offset = offset
        if (!clearList) {
            val params = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_gif",
                    "gif search next")
            params["keyword"] = query
            // 20 gifs are loaded per page
            params["count"] = Constants.GIF_SELECTOR_PAGE_LIMIT
            params["offset"] = offset
            // With 80 GIFs loaded earlier and a page size of 20, 80 >= 100 - 20 is true, so this
            // page is logged as the last.
            params["last_page"] = offset == null || gifsLoadedSoFar >= MAX_GIFS_ALLOWED - Constants.GIF_SELECTOR_PAGE_LIMIT
            Analytics.logEvent("canvass_compose_gif_search_next_page", true, Config.EventTrigger.UNCATEGORIZED, params)
        }
    }

    private fun updateOffsetAndGifsCount(clear: Boolean) {
        // clear starts a fresh list: count 0 and no offset, so the next request fetches the first
        // page.
        gifsLoadedSoFar = if (clear) 0 else gifsLoadedSoFar
        offset = if (clear) null else offset
    }

    fun getGifSearchResults(clear: Boolean, query: String?) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view?.onLoadError(R.string.canvass_no_network)
            return
        }
        this.query = query
        updateOffsetAndGifsCount(clear)
        // A clear request always passes; a follow-up passes only while under 100 GIFs and the last
        // response gave an offset. Example: after five pages of 20, further scrolling does
        // nothing.
        if (gifsLoadedSoFar < MAX_GIFS_ALLOWED && (clear || offset != null)) {
            // Disposes any request still pending, so an older response cannot reach the view after
            // a newer request starts.
            unsubscribe()
            val gifDisposable = interactor?.searchGifs(query, offset)?.compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())?.subscribe(Consumer {
                updateGifsInView(it, clear)
            }, Consumer {
                view?.onLoadError(R.string.canvass_error)
            })
            gifDisposable?.let { gifCompositeDisposable.add(it) }
        }
    }

    fun getPopularGifs(clear: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view?.onLoadError(R.string.canvass_no_network)
            return
        }
        // Dropping the query keeps later search-paging analytics from reporting a stale keyword.
        query = null
        updateOffsetAndGifsCount(clear)
        if (gifsLoadedSoFar < MAX_GIFS_ALLOWED && (clear || offset != null)) {
            unsubscribe()
            val gifDisposable = interactor?.getPopularGifs(offset)?.compose(Rx3Transformers.applySchedulersSubscribeOnAsyncObserveOnMainSingle())?.subscribe(Consumer {
                updateGifsInView(it, clear)
            }, Consumer {
                view?.onLoadError(R.string.canvass_error)
            })
            gifDisposable?.let { gifCompositeDisposable.add(it) }
        }
    }

    companion object {
        private const val MAX_GIFS_ALLOWED = 100
    }
}
