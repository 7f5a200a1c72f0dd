// Views of layout canvass_carousel, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_carousel

import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.canvass_carousel_stream: RecyclerView
    get() = containerView!!.findViewById(R.id.canvass_carousel_stream)

val LayoutContainer.start_conversation_card_view: CardView
    get() = containerView!!.findViewById(R.id.start_conversation_card_view)

val LayoutContainer.start_conversation_button: View
    get() = containerView!!.findViewById(R.id.start_conversation_button)
