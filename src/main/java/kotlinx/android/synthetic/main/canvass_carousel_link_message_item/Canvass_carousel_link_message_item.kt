// Views of layout canvass_carousel_link_message_item, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_carousel_link_message_item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yahoo.canvass.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.link_image: ImageView
    get() = containerView!!.findViewById(R.id.link_image)

val LayoutContainer.link_text: TextView
    get() = containerView!!.findViewById(R.id.link_text)

val LayoutContainer.link_url: TextView
    get() = containerView!!.findViewById(R.id.link_url)

val LayoutContainer.comment_text: TextView
    get() = containerView!!.findViewById(R.id.comment_text)
