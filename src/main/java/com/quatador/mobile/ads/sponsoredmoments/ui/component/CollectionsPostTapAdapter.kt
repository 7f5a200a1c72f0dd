/*
 * Supplies one grid cell per ad unit of collectionAd, showing the unit's rounded thumbnail and
 * headline, and wires each cell to an AdClickListener that reports taps back through collectionAd
 * by position.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.flurry.android.internal.YahooNativeAdUnit
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd
import com.quatador.mobile.ads.sponsoredmoments.ui.AdClickListener
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils

/**
 * Adapter for the Collections PostTap grid view
 */
class CollectionsPostTapAdapter(private val context: Context, val collectionAd: CollectionsMomentsAd) : BaseAdapter() {

    public override fun getCount(): Int {
        return collectionAd.adUnitCount
    }

    public override fun getItem(position: Int): Any {
        // Cell data is read straight from collectionAd in getView, so this returns 0 for every
        // position.
        return 0
    }

    public override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A reused convertView is re-bound rather than re-inflated, so the thumbnail, title and click
     * listener are all set on every call.
     */
    @SuppressLint("ViewHolder")
    public override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_posttap_item, parent, false)
        }
        val ivThumbnail: ImageView = convertView!!.findViewById(R.id.iv_collection_posttap_item_thumb)
        val cornerRadius: Int = context.resources.getDimensionPixelSize(R.dimen.eight_dp)
        // Center-crop runs before rounding so the corners apply to the cropped image; the radius
        // is the eight_dp dimension in pixels.
        Glide.with(context).load(collectionAd.getCollectionItemThumbnail(position)).apply(MiscUtils.getRequestOptions()).transform(CenterCrop(), RoundedCorners(cornerRadius)).into(ivThumbnail)
        val tvTitle: TextView = convertView.findViewById(R.id.tv_collection_posttap_item_title)
        val adUnit: YahooNativeAdUnit? = collectionAd.getCollectionAdUnit(position)
        // A missing ad unit leaves the title empty.
        tvTitle.text = adUnit?.headline
        // A fresh listener per bind carries the current position, so a recycled cell reports its
        // new position.
        convertView.setOnClickListener(AdClickListener(this, position, AdClickListener.CLICK_COLLECTIONS_POSTTAP))
        return convertView
    }
}
