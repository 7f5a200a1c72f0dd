// Views of layout canvass_fragment_gif_selector, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_fragment_gif_selector

import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R

val Fragment.search_gif: SearchView
    get() = requireView().findViewById(R.id.search_gif)

val Fragment.show_gif: RecyclerView
    get() = requireView().findViewById(R.id.show_gif)

val Fragment.progress_bar: ProgressBar
    get() = requireView().findViewById(R.id.progress_bar)

val Fragment.error_message: TextView
    get() = requireView().findViewById(R.id.error_message)
