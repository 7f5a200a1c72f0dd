package com.dratemex.mobile.ad.client.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Contains all tracking related Universal ad data
 */
@Parcelize
data class AdTracking(
    val opportunity: List<Tracking> = emptyList(),
    val impression: List<Tracking> = emptyList(),
    val error: List<Tracking> = emptyList(),
    val start: List<Tracking> = emptyList(),
    val firstQuartile: List<Tracking> = emptyList(),
    val midpoint: List<Tracking> = emptyList(),
    val thirdQuartile: List<Tracking> = emptyList(),
    val complete: List<Tracking> = emptyList(),
    val mute: List<Tracking> = emptyList(),
    val unmute: List<Tracking> = emptyList(),
    val pause: List<Tracking> = emptyList(),
    val resume: List<Tracking> = emptyList(),
    val fullscreen: List<Tracking> = emptyList(),
    val click: List<Tracking> = emptyList(),
    val skip: List<Tracking> = emptyList(),
    val viewableTracking: List<ViewableTracking> = emptyList()
) : Parcelable {

    /**
     * The list of url used to track when the ad starts
     */
    fun getStartTrackingUrls(): List<String> {
        // Urls from every start entry are flattened in list order and duplicates are kept, so
        // entries holding 2 and 1 urls give 3 urls. An empty start list gives an empty list, never
        // null.
        val urls = ArrayList<String>()
        start.forEach {
            urls.addAll(it.urls)
        }
        // A new ArrayList is built on each call, so callers may change the result without
        // affecting this object or later calls.
        return urls
    }

    /**
     * The list of url used to track when the the ad is marked as first quartile
     */
    fun getFirstQuartileTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        firstQuartile.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /*
    * The list of url used to track when the ad is marked as second quartile
    */
    fun getSecondQuartileTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        // The second quartile is read from midpoint. This getter and the other url getters flatten
        // their own list the same way getStartTrackingUrls does.
        midpoint.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /*
    * The list of url used to track when the ad is marked as third quartile
    */
    fun getThirdQuartileTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        thirdQuartile.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /*
    *  The list of url used to track when the ad is complete
    */
    fun getCompletedTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        complete.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The list of url used to track when the user skip the ad
     */
    fun getAdSkipTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        skip.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The list of url used to track when the user click the ad
     */
    fun getClickTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        click.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The list of url used to track when the user mute the ad
     */
    fun getMuteTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        mute.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The list of url used to track when the user unmute the ad
     */
    fun getUnmuteTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        unmute.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The url used to track when the ad is viewed
     */
    fun getImpressionTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        impression.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The list of url to call when there is an error during the ad playback process
     */
    fun getErrorTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        error.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    /**
     * The list of url to track when there is a playback opportunity to show the ad slot
     */
    fun getOpportunityTrackingUrls(): List<String> {
        val urls = ArrayList<String>()
        opportunity.forEach {
            urls.addAll(it.urls)
        }
        return urls
    }

    companion object {
        /**
         * Every list is empty here, just as the constructor defaults are, so the result equals
         * AdTracking() under data class equality.
         */
        fun createEmpty(): AdTracking {
            return AdTracking(
                opportunity = emptyList(),
                impression = emptyList(),
                error = emptyList(),
                start = emptyList(),
                firstQuartile = emptyList(),
                midpoint = emptyList(),
                thirdQuartile = emptyList(),
                complete = emptyList(),
                mute = emptyList(),
                unmute = emptyList(),
                pause = emptyList(),
                resume = emptyList(),
                fullscreen = emptyList(),
                click = emptyList(),
                skip = emptyList(),
                viewableTracking = emptyList()
            )
        }
    }
}
