// Views of layout canvass_carousel_image_message_item, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_carousel_image_message_item

import android.view.View
import android.widget.ImageView
import com.yahoo.canvass.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.image_message: ImageView
    get() = containerView!!.findViewById(R.id.image_message)
