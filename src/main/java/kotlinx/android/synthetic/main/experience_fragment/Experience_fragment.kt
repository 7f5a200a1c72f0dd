// Views of layout experience_fragment, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.experience_fragment

import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mellabex.arsdk.R

val Fragment.ar_activity_container: RelativeLayout
    get() = requireView().findViewById(R.id.ar_activity_container)

val Fragment.debug_container: FrameLayout
    get() = requireView().findViewById(R.id.debug_container)

val Fragment.debug_info: TextView
    get() = requireView().findViewById(R.id.debug_info)

val Fragment.build_info: TextView
    get() = requireView().findViewById(R.id.build_info)
