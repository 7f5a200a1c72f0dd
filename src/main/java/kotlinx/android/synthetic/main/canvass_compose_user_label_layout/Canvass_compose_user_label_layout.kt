// Views of layout canvass_compose_user_label_layout, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_compose_user_label_layout

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.yahoo.canvass.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.compose_user_label_image_view: ImageView
    get() = containerView!!.findViewById(R.id.compose_user_label_image_view)

val LayoutContainer.compose_user_label_text_view: TextView
    get() = containerView!!.findViewById(R.id.compose_user_label_text_view)
