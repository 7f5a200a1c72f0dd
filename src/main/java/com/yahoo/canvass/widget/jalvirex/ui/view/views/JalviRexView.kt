/*
 * A LinearLayout that shows a header and a TagView of tags. It is filled either directly by bind
 * or by a JalviRexStore stream that initCanvassJalviRexView sets up with dependencies from
 * CanvassInjector. That method cleans the selected tags and writes them into the params and the
 * shared CanvassParamsProvider. It then starts the presenter, requests tags and subscribes, hiding
 * the view when a list is empty and adding tags otherwise. Tag clicks go to the action listener
 * and then to the params' jalviRexListener, and the subscription ends on detach.
 */
package com.yahoo.canvass.widget.jalvirex.ui.view.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.presenter.StreamPresenter
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener
import com.yahoo.canvass.stream.utils.CanvassParamsProvider
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.stream.utils.rx.Rx3Transformers
import com.yahoo.canvass.widget.jalvirex.store.JalviRexStore
import com.yahoo.canvass.widget.trendingtags.ui.view.listener.TagClickListener

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class JalviRexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), TagClickListener {

    var presenter: StreamPresenter? = null
    private var jalviRexStore: JalviRexStore? = null
    private var canvassParams: CanvassParams? = null
    private var actionIconsClickedListener: ActionIconsClickedListener? = null
    private var disposable: Disposable? = null
    /**
     * Starts empty and is replaced by the cleaned tag list in initCanvassJalviRexView.
     */
    private var selectedTags: List<String>? = ArrayList()
    private var canvassTagsView: TagView? = null
    private var tagViewHeader: TextView? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.canvass_trending_tags, this, true)
        canvassTagsView = view.findViewById(R.id.trending_tags_custom_view)
        tagViewHeader = view.findViewById(R.id.trending_tags_header)
        // The view registers itself, so clicks in the TagView reach onTagClicked below.
        canvassTagsView?.setOnTagClickListener(this)
    }

    /* Binds the tags list to the tag view */
    fun bind(listener: ActionIconsClickedListener, tags: List<String>, canvassParams: CanvassParams) {
        this.canvassParams = canvassParams
        actionIconsClickedListener = listener
        canvassTagsView?.initJalviRexStore()
        tagViewHeader?.visibility = View.VISIBLE
        canvassTagsView?.addTags(tags)
        // The cast requires this view to sit directly in a RecyclerView; any other parent's
        // LayoutParams would throw ClassCastException here.
        val params = layoutParams as RecyclerView.LayoutParams
        params.height = LayoutParams.WRAP_CONTENT
        params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.canvass_tag_viewholder_margin_bottom)
    }

    fun initCanvassJalviRexView(canvassParams: CanvassParams) {
        CanvassInjector.getDaggerStreamComponent().inject(this)
        presenter = CanvassInjector.getDaggerStreamComponent().streamPresenter()
        jalviRexStore = CanvassInjector.getDaggerStreamComponent().jalviRexStore()
        canvassTagsView?.initJalviRexStore()
        this.canvassParams = canvassParams
        CanvassParamsProvider.canvassParams = canvassParams
        // A null selectedTags becomes an empty list before cleaning, and the cleaned list is
        // written back so the params and the presenter request use the same tags.
        selectedTags = StringUtils.cleanUpTags(this.canvassParams?.selectedTags ?: emptyList())
        this.canvassParams?.selectedTags = selectedTags!!
        // The presenter is initialized with the params before getJalviRex asks it for tags.
        presenter?.initializeStreamPresenter(this.canvassParams!!)
        presenter?.getJalviRex(selectedTags ?: emptyList())
        // The disposable is kept so onDetachedFromWindow can end this subscription.
        disposable = jalviRexStore?.jalviRexChanges
            ?.compose(Rx3Transformers.applySchedulersSubscribeOnMainObserveOnMainObservable<List<String>>())
            ?.subscribe({ tags ->
                if (tags.isEmpty()) {
                    // GONE hides the header and tags together, so an empty emission collapses the
                    // whole row.
                    visibility = GONE
                } else {
                    visibility = VISIBLE
                    tagViewHeader?.visibility = View.VISIBLE
                    canvassTagsView?.addTags(tags)
                }
            }, NoOpErrorConsumer.instance)
    }

    /**
     * Disposal happens only on detach, and the subscription is not recreated on reattach.
     * initCanvassJalviRexView must run again to resume updates.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }

    override fun onTagClicked(tags: List<String>) {
        // The action listener runs first; when canvassParams is null the SDK callback is skipped.
        actionIconsClickedListener?.onJalviRexClicked(tags)
        // publish sdk callback
        canvassParams?.jalviRexListener?.onTrendingTagClicked(canvassParams!!, tags)
    }

    /**
     * No-operation error consumer class
     * ReactiveX Observables will always throw error if no error-consumer is provided
     */
    private class NoOpErrorConsumer private constructor() : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {}  // NO-OP

        companion object {
            /**
             * One shared instance serves every view; stream errors are swallowed, so the view
             * keeps whatever tags it last showed.
             */
            val instance = NoOpErrorConsumer()
        }
    }
}
