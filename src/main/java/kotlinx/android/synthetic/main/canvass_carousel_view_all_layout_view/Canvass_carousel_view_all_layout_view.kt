// Views of layout canvass_carousel_view_all_layout_view, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_carousel_view_all_layout_view

import android.view.View
import android.widget.TextView
import com.yahoo.canvass.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.carousel_view_all_container: View
    get() = containerView!!.findViewById(R.id.carousel_view_all_container)

val LayoutContainer.view_all_text: TextView
    get() = containerView!!.findViewById(R.id.view_all_text)
