/*
 * Handles a tap on the carousel's start-conversation control by first telling the carousel that a
 * START event happened, then logging a tap analytics event whose parameters are built from the
 * carousel's score algorithm.
 */
package app.carousel.analytics

import android.view.View
import com.quatador.mobile.analytics.Config
import com.yahoo.canvass.stream.utils.Analytics
import com.yahoo.canvass.widget.carousel.ui.enums.CarouselEventType
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel

internal class CarouselStartConvoClickListener(private val carousel: Carousel) : View.OnClickListener {
    private fun startConvo() {
        carousel.onMessageClicked(CarouselEventType.START, null)
        val params = Analytics.populateCommonParamsForCarousel(carousel.scoreAlgo, "start convo")
        Analytics.logEvent("canvass_carousel_start_convo_tap", true, Config.EventTrigger.TAP, params)
    }

    override fun onClick(v: View) = startConvo()
}
