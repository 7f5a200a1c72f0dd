/*
 * Models a collection-style sponsored moment ad that holds several image assets and an optional
 * list of native ad units, one per collection item. Construction marks the ad as a collection
 * moment and records whether it uses the large-card layout. When an item is selected,
 * updateAdParamsAndAdUnit makes that item's unit current and rebuilds the stream impression
 * parameters with a position macro. The companion's bindCollectionAd loads images into an inflated
 * view with Glide and wires click listeners. It picks portrait or large-card widgets from the same
 * flag.
 */
package com.quatador.mobile.ads.sponsoredmoments.models

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.flurry.android.internal.AdParams
import com.flurry.android.internal.YahooNativeAdUnit
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.models.asset.MultiImageAsset
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils

import itemclicks.ImageClickListener
import itemclicks.ItemClickListener

import ads.ui.clicks.ActionClickListener
import ads.ui.clicks.DialogActionClickListener

class CollectionsMomentsAd(assets: ArrayList<MultiImageAsset>, yahooNativeAdUnits: List<YahooNativeAdUnit>?, isCollectionLargeCard: Boolean, val portraitBackground: String?) : GraphicalLargeCardAd(assets, yahooNativeAdUnits) {

    /**
     * Source of thumbnails and of adUnitCount; indexing it out of range throws, unlike the
     * null-returning getCollectionAdUnit.
     */
    val assets:ArrayList<MultiImageAsset> = assets

    /**
     * Counts image assets, not ad units, so it can differ from the size of the ad-unit list.
     */
    val adUnitCount: Int
        get() {
            return assets.size
        }

    private val adUnits: List<YahooNativeAdUnit>? = yahooNativeAdUnits

    init {
        mIsCollectionMoments = true
        setIsCollectionLargeCard(isCollectionLargeCard)
    }

    /**
     * Returns null when there are no ad units or the position is past the end of the list.
     */
    fun getCollectionAdUnit(position: Int): YahooNativeAdUnit? {
        return adUnits?.getOrNull(position)
    }

    fun getCollectionItemThumbnail(position: Int): String {
        return assets[position].secLargeImage
    }


    /**
     * The unit is swapped only when the position is within the ad-unit list; otherwise the
     * previously current unit stays and supplies the asset id. Example: position 2 with an asset
     * value of abc gives AD_POSN pp=m&st=o&si=2&sa=abc.
     */
    override fun updateAdParamsAndAdUnit(collectionItemPosition: Int) {
        if(adUnits != null && collectionItemPosition < adUnits.size) {
            updateCollectionAdUnit(collectionItemPosition)
        }
        val yAdAsset = mYahooAdUnit.getAsset("assetId")
        mAdParams = AdParams.buildStreamImpression(collectionItemPosition, hashMapOf("AD_POSN" to buildAdPositionMacrosForCollection(collectionItemPosition, yAdAsset?.value)))
    }

    fun updateCollectionAdUnit(position: Int) {
        if (adUnits != null) {
            mYahooAdUnit = adUnits[position]
        }
    }

    companion object {
        @JvmStatic
        fun bindCollectionAd(adPlacement: SMAdPlacement, collectionAd: CollectionsMomentsAd, inflatedView: View) {
            // Only the portrait layout gets a background image and a main image, and the main
            // image uses the 1200x627 URL.
            if (!collectionAd.isCollectionLargeCard) {
                // Bind background image and main image for portrait layout
                inflatedView.findViewById<ImageView>(R.id.iv_portrait_collection_background)?.let{
                    Glide.with(adPlacement.getContext()).load(collectionAd.portraitBackground).apply(MiscUtils.getRequestOptions()).into(it)
                }

                inflatedView.findViewById<ImageView>(R.id.iv_portrait_collection_main)?.let{
                    Glide.with(adPlacement.getContext()).load(collectionAd.get1200x627ImageUrl()).apply(MiscUtils.getRequestOptions()).into(it)
                    it.setOnClickListener(ImageClickListener(collectionAd, adPlacement, 0))
                }
            }

            // Thumbnails come from assets 1 to 4, so the assets list needs at least five entries
            // or getCollectionItemThumbnail throws; a view missing from the layout is simply
            // skipped.
            inflatedView.findViewById<ImageView>(R.id.iv_collection_item_two)?.let{
                Glide.with(adPlacement.getContext()).load(collectionAd.getCollectionItemThumbnail(1)).apply(MiscUtils.getRequestOptions()).into(it)
                it.setOnClickListener(ItemClickListener(collectionAd, adPlacement, 0))
            }

            inflatedView.findViewById<ImageView>(R.id.iv_collection_item_three)?.let{
                Glide.with(adPlacement.getContext()).load(collectionAd.getCollectionItemThumbnail(2)).apply(MiscUtils.getRequestOptions()).into(it)
                it.setOnClickListener(ImageClickListener(collectionAd, adPlacement, 1))
            }

            inflatedView.findViewById<ImageView>(R.id.iv_collection_item_four)?.let{
                Glide.with(adPlacement.getContext()).load(collectionAd.getCollectionItemThumbnail(3)).apply(MiscUtils.getRequestOptions()).into(it)
                it.setOnClickListener(ItemClickListener(collectionAd, adPlacement, 1))
            }

            inflatedView.findViewById<ImageView>(R.id.iv_collection_item_five)?.let{
                Glide.with(adPlacement.getContext()).load(collectionAd.getCollectionItemThumbnail(4)).apply(MiscUtils.getRequestOptions()).into(it)
                it.setOnClickListener(ImageClickListener(collectionAd, adPlacement, 2))
            }

            // Large cards get a view-more control with a dialog listener, and portrait cards get a
            // call-to-action button; both listeners receive the inflated view and the value 1.
            if (collectionAd.isCollectionLargeCard) {
                inflatedView.findViewById<TextView>(R.id.tv_view_more)?.let{
                    it.setOnClickListener(
                            DialogActionClickListener(collectionAd, inflatedView, 1)
                    )
                }
            } else {
                inflatedView.findViewById<TextView>(R.id.portrait_collection_cta_btn)?.let{
                    it.setOnClickListener(
                            ActionClickListener(collectionAd, inflatedView, 1)
                    )
                }
            }
        }

        /**
         * Builds the ad position macros for a collection item.
         */
        fun buildAdPositionMacrosForCollection(collectionPosition: Int, assetIdString: String?): String {
            // Without an asset id the sa parameter is left out, so position 0 yields
            // pp=m&st=o&si=0.
            val builder = StringBuilder("")
            with(builder){
                append("pp=m&st=o&si=").append(collectionPosition)
                if (assetIdString != null) {
                    append("&sa=$assetIdString")
                }
            }
            return builder.toString()
        }
    }

}
