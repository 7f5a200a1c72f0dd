/*
 * Click handler that passes every click it receives on to the carousel's start-conversation card,
 * so the card's own click handling runs instead.
 */
package app.carousel.analytics;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.yahoo.canvass.R;
import com.yahoo.canvass.widget.carousel.ui.view.views.Carousel;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

public final class CarouselClickListener implements View.OnClickListener {

    public final Carousel carousel;

    public CarouselClickListener(final Carousel carousel) {
        this.carousel = carousel;
    }

    // Forwards the click to the start conversation card.
    @Override
    public final void onClick(final View view) {
        // The pre-click hook gets this listener and the clicked view before the click is
        // forwarded. The carousel must contain a view with the start conversation card id, or the
        // performClick call throws.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
        ((CardView) carousel.findViewById(R.id.start_conversation_card_view)).performClick();
    }
}
