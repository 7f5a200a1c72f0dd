/*
 * Shows a collections ad as a grid after a tap and fires a beacon for each grid item as it scrolls
 * into view. onCreate takes the current ad from CollectionsAdHelper, fills the sponsor label and
 * the grid, then attaches a scroll listener. The listener passes candidate cells to
 * fireBeaconOnScroll, which checks that a cell is half visible and records its index in
 * beaconedItems so that each item fires once per activity instance.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui.component

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsAdHelper
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd

/**
 * Activity for displaying the Collections PostTap grid view
 */
class CollectionPostTapActivity : AppCompatActivity() {

    /**
     * Set from CollectionsAdHelper in onCreate; building the grid adapter and firing beacons both
     * use it with !!.
     */
    private var ad: CollectionsMomentsAd? = null
    private val beaconedItems: MutableSet<Int> = LinkedHashSet()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = CollectionsAdHelper.currentCollectionsAd
        setContentView(View.inflate(this, R.layout.activity_collections_posttap, null))
        setSupportActionBar(findViewById<View>(R.id.toolbar_actionbar) as Toolbar)
        var actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
        }
        actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val tvSponsor: TextView = findViewById<View>(R.id.tv_collections_sponsor) as TextView
        tvSponsor.text = if (ad != null) ad!!.sponsor else null
        val gvCollections: GridView? = findViewById<View>(R.id.gv_collection_posttap) as GridView?
        if (gvCollections != null) {
            gvCollections.adapter = CollectionsPostTapAdapter(this, ad!!)
        }
        gvCollections?.setOnScrollListener(object : AbsListView.OnScrollListener {
            public override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (view != null) {
                    // Child i matches position i here because firstVisibleItem is 0.
                    if (firstVisibleItem == 0) {
                        // at the top of the grid, so check every visible item
                        for (i: Int in 0 until visibleItemCount) {
                            val it: View? = view.getChildAt(i)
                            if (it != null) {
                                fireBeaconOnScroll(this@CollectionPostTapActivity, it, view, i + firstVisibleItem)
                            }
                        }
                    } else {
                        // otherwise check only the last two visible items
                        var idx: Int = firstVisibleItem + visibleItemCount - 1
                        // With firstVisibleItem 4 and visibleItemCount 6, positions 9 and 8 are
                        // paired with the last and the second-to-last child.
                        var i: Int = view.childCount - 1
                        var it: View? = view.getChildAt(i)
                        if (it != null) {
                            fireBeaconOnScroll(this@CollectionPostTapActivity, it, view, idx)
                        }
                        i -= 1
                        idx -= 1
                        // getChildAt yields null for an index out of range, such as -1 when only
                        // one child exists, and the null check then skips it.
                        it = view.getChildAt(i)
                        if (it != null) {
                            fireBeaconOnScroll(this@CollectionPostTapActivity, it, view, idx)
                        }
                    }
                }
            }

            public override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }
        })
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like Back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fires the item's beacon once it is at least half visible; the first item is skipped and each item fires only once
     */
    private fun fireBeaconOnScroll(activity: CollectionPostTapActivity, v: View, view: AbsListView, idx: Int) {
        // An item counts as visible when its midpoint is within the list height: top 700 and
        // height 400 give 900, which passes in a 1000-pixel list, while top 900 gives 1100 and
        // fails. Position 0 never fires.
        if (v.top + v.height / 2 <= view.height && idx != 0) {
            if (!activity.beaconedItems.contains(idx)) {
                Log.i("Collection Ad", "top ${v.top} height ${v.height} view height ${view.height}")
                Log.i("collection Ad", "item $idx visible")
                // The index is recorded before notifying, and the ad params are switched to this
                // position so the action is reported for that item.
                activity.beaconedItems.add(idx)
                activity.ad!!.updateAdParamsAndAdUnit(idx)
                activity.ad!!.notifyAction(v)
            }
        }
    }
}
