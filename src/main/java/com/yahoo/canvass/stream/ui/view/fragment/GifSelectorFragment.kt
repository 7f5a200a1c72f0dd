/*
 * Shows a two-column staggered grid of GIFs fetched through GifPresenter. It starts with popular
 * GIFs and switches to search results as the query text changes. Picking a GIF returns it to the
 * host activity as an OK result and finishes that activity. onActivityCreated builds the
 * presenter, wires the views and listeners, then requests the first page, and the presenter
 * answers through updateGifs or onLoadError. The isLoading and newQuery fields are shared by the
 * search listener, the scroll listener and updateGifs: each request sets isLoading, updateGifs
 * clears it, and newQuery decides whether the next page comes from popular or search results.
 */
package com.yahoo.canvass.stream.ui.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.SearchView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.gif.Gif
import com.yahoo.canvass.stream.ui.presenter.GifPresenter
import com.yahoo.canvass.stream.ui.view.adapter.GifAdapter
import com.yahoo.canvass.stream.ui.view.decoration.GridSpaceItemDecoration
import com.yahoo.canvass.stream.ui.view.listener.GifSelectedListener
import com.yahoo.canvass.stream.ui.view.widget.GifSelectorView
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.stream.utils.Constants
import com.yahoo.canvass.stream.utils.KeyboardUtils
import com.yahoo.canvass.stream.utils.ThemeUtils

import kotlinx.android.synthetic.main.canvass_fragment_gif_selector.*

class GifSelectorFragment : BaseFragment(), GifSelectedListener, GifSelectorView {

    companion object {
        /**
         * Span count handed to the StaggeredGridLayoutManager in setupViews.
         */
        private val NUM_OF_COLUMNS = 2
        /**
         * How many items short of the end the visible rows may reach before hasReachedStreamBottom
         * asks for another page.
         */
        private val PAGINATION_WINDOW = 2

        fun newInstance(): GifSelectorFragment = GifSelectorFragment()
    }

    private var gifAdapter: GifAdapter? = null
    private var gifPresenter: GifPresenter? = null
    // True while a page request is pending, so the scroll listener does not start a second one; it
    // is set before each request and cleared only in updateGifs.
    private var isLoading: Boolean = false
    private var gifSelectorStaggeredGridLayout: StaggeredGridLayoutManager? = null
    // Last query from the search box, where blank means the popular feed; it is also logged with
    // analytics and stored on the selected Gif.
    private var newQuery: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.canvass_fragment_gif_selector, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setStatusBarColor()
        customizeToolbar(resources.getString(R.string.canvass_select_gif))
        // The presenter must exist before getPopularGifs below, because every request goes through
        // the nullable gifPresenter and would do nothing while it is null.
        gifPresenter = GifPresenter(requireActivity().applicationContext, this)

        setupViews()
        setupEventListeners()
        getPopularGifs(true)
    }

    private fun setupEventListeners() {
        search_gif.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // This runs on every keystroke, so each edit restarts the listing from the first page.
            override fun onQueryTextChange(query: String): Boolean {
                checkAndFetchSearchResults(query)
                return true
            }

            // On submit the keyword is logged and the keyboard hidden, then the fetch runs the
            // same way as for a text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                val attrs = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_gif",
                        "gif search $query")
                attrs["keyword"] = query
                Analytics.logEvent(
                        "canvass_compose_gif_search_entered", true, Config.EventTrigger.SCREEN_VIEW, attrs)
                KeyboardUtils.hideKeyboard(search_gif)

                checkAndFetchSearchResults(query)
                return true
            }
        })
    }

    // Both branches pass reset = true, so the grid is replaced when results arrive; a query that
    // is empty or only whitespace falls back to popular GIFs.
    private fun checkAndFetchSearchResults(newQuery: String) {
        this.newQuery = newQuery
        isLoading = true
        if (newQuery.isBlank()) {
            getPopularGifs(true)
        } else {
            gifPresenter?.getGifSearchResults(true, newQuery)
        }
    }

    private fun getPopularGifs(reset: Boolean) {
        isLoading = true
        gifPresenter?.getPopularGifs(reset)
    }

    private fun setupViews() {
        gifSelectorStaggeredGridLayout = StaggeredGridLayoutManager(NUM_OF_COLUMNS, StaggeredGridLayoutManager.VERTICAL)
        gifAdapter = GifAdapter(this)
        show_gif.setHasFixedSize(true)
        show_gif.adapter = gifAdapter
        show_gif.layoutManager = gifSelectorStaggeredGridLayout
        val data = resources.getDimensionPixelSize(R.dimen.canvass_gif_selector_margin)
        show_gif.addItemDecoration(GridSpaceItemDecoration.fromPixels(data,data))
        // GAP_HANDLING_NONE stops the layout manager from moving items between spans to fill gaps.
        gifSelectorStaggeredGridLayout?.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        hideErrorMessage()
        setupAndShowProgressBar()
        setupSearchView()
        // Load the next page when the list is scrolled near its bottom
        show_gif.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Pages passed with reset = false are appended; getPopularGifs sets isLoading itself,
            // while the search branch must set it here before requesting.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isLoading && hasReachedStreamBottom(gifSelectorStaggeredGridLayout)) {
                    if (newQuery.isBlank())
                        getPopularGifs(false)
                    else {
                        isLoading = true
                        gifPresenter?.getGifSearchResults(false, newQuery)
                    }
                }
            }
        })
    }

    private fun setupAndShowProgressBar() {
        val colorResId = R.color.canvass_progress_bar_center_color
        val color = ContextCompat.getColor(requireActivity(), colorResId)

        val centerCircleDrawable = progress_bar.indeterminateDrawable
        // SRC_IN replaces the spinner's colours with the given colour and keeps its shape.
        centerCircleDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

        progress_bar.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        // Presenter callbacks can arrive after the fragment is detached, when the activity and
        // views are gone, so nothing is touched then.
        if (activity != null && this@GifSelectorFragment.isAdded) {
            if (progress_bar != null && progress_bar.visibility
                    == View.VISIBLE) {
                progress_bar.visibility = View.GONE
            }
        }
    }

    private fun showErrorMessage(@StringRes stringResourceId: Int) {
        if (activity != null && this@GifSelectorFragment.isAdded) {
            error_message?.let {
                it.text = resources.getString(stringResourceId)
            }
            error_message?.visibility = View.VISIBLE
            hideProgressBar()
        }
    }

    private fun hideErrorMessage() {
        if (activity != null && this@GifSelectorFragment.isAdded) {
            error_message?.visibility = View.GONE
        }
    }

    private fun setupSearchView() {
        searchViewBackground()

        searchViewIcon()

        searchCloseButton()

        // getIdentifier finds the platform's internal id for the SearchView's text field; if the
        // lookup or findViewById finds nothing, the styling is skipped.
        val searchEditText = search_gif.findViewById<AutoCompleteTextView>(search_gif.context.resources.getIdentifier("android:id/search_src_text", null, null))
        if (searchEditText != null) {
            val initialPaddingStart = searchEditText.paddingStart
            // The extra start padding is added to the field's existing padding, not set in its
            // place.
            searchEditText.setPadding(
                    initialPaddingStart + resources.getDimensionPixelSize(R.dimen.canvass_search_view_text_padding_start),
                    searchEditText.paddingTop,
                    searchEditText.paddingEnd,
                    searchEditText.paddingBottom)

            // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is
            // not scaled a second time.
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.canvass_search_view_text_size))
            searchEditText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.canvass_text_color))
            searchEditText.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.canvass_input_text_color))
        }
    }

    private fun searchCloseButton() {
        val searchCloseButton = search_gif.findViewById<ImageView>(search_gif.context.resources.getIdentifier("android:id/search_close_btn", null, null))
        if (searchCloseButton != null) {
            val closeIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.canvass_remove)
            searchCloseButton.setImageDrawable(closeIcon)
        }
    }

    private fun searchViewIcon() {
        val searchIcon = search_gif.findViewById<ImageView>(search_gif.context.resources.getIdentifier("android:id/search_mag_icon", null, null))
        if (searchIcon != null) {
            var icon = ContextCompat.getDrawable(requireActivity(), R.drawable.canvass_search)
            // In night mode the search icon is tinted white.
            if (ThemeUtils.isNightMode(requireActivity())) {
                icon?.let {
                    DrawableCompat.setTint(it, ContextCompat.getColor(activity!!, R.color.solid_white))
                }
            }
            searchIcon.setImageDrawable(icon)
        }
    }

    private fun searchViewBackground() {
        val searchPlate = search_gif.findViewById<View>(search_gif.context.resources.getIdentifier("android:id/search_plate", null, null))
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.canvass_card_background))
        }
    }

    // reset = true replaces the whole list; otherwise the new page is appended and only its range
    // is announced.
    override fun updateGifs(reset: Boolean, gifs: List<Gif>) {
        hideProgressBar()
        hideErrorMessage()
        if (reset) {
            gifAdapter?.clear()
            gifAdapter?.addAll(gifs)
            gifAdapter?.notifyDataSetChanged()
        } else {
            // The start index must be read before addAll; for example, with 20 items and a page of
            // 10, notifyItemRangeInserted(20, 10) is sent.
            val startIndex = gifAdapter?.itemCount ?: 0
            gifAdapter?.addAll(gifs)
            gifAdapter?.notifyItemRangeInserted(startIndex, gifs.size)
        }
        isLoading = false
    }

    @SuppressWarnings("ComplexCondition")
    private fun hasReachedStreamBottom(layoutManager: StaggeredGridLayoutManager?): Boolean {
        if (layoutManager == null) {
            return false
        } else {
            val childCount = layoutManager.childCount
            val itemCount = layoutManager.itemCount
            // One first-visible position is returned per span, and only the first span's is used;
            // 0 is taken if the array is null or empty.
            val firstVisibleItemPositionArray = layoutManager.findFirstVisibleItemPositions(null)
            var firstVisibleItemPosition = 0
            if (firstVisibleItemPositionArray != null && firstVisibleItemPositionArray.isNotEmpty()) {
                firstVisibleItemPosition = firstVisibleItemPositionArray[0]
            }

            // Example: with 20 items, 8 children and first visible position 10, 18 >= 20 - 2
            // holds, so this is true if 20 also reaches GIF_SELECTOR_PAGE_LIMIT; a list below that
            // limit never asks for more.
            return ((childCount + firstVisibleItemPosition) >= (itemCount - PAGINATION_WINDOW) &&
                    firstVisibleItemPosition >= 0 && itemCount >= Constants.GIF_SELECTOR_PAGE_LIMIT)
        }
    }

    // The tap is logged with the current query and the first image URL, the query is copied onto
    // the Gif as its searchTerm, and the Gif goes back in the "gif" extra with RESULT_OK.
    override fun onGifSelected(gif: Gif?) {
        val attrs = Analytics.populateCommonParams(Analytics.Itc.STAYING, null, "cmmt_gif",
                "selected")
        attrs["keyword"] = newQuery
        attrs["gif_url"]  = gif?.gifs?.firstOrNull()?.gifImages?.url
        Analytics.logEvent(
                "canvass_compose_gif_selected", true, Config.EventTrigger.TAP, attrs)
        val intent = Intent()
        gif?.searchTerm = newQuery
        intent.putExtra("gif", gif)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    // The grid is emptied so old results do not stay on screen beside the error text.
    override fun onLoadError(@StringRes stringResourceId: Int) {
        hideProgressBar()
        showErrorMessage(stringResourceId)
        gifAdapter?.clear()
        gifAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
