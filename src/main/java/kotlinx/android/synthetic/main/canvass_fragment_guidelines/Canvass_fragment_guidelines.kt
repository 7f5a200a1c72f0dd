// Views of layout canvass_fragment_guidelines, looked up by id: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.canvass_fragment_guidelines

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.yahoo.canvass.R

val Fragment.guideline_practices_text: TextView
    get() = requireView().findViewById(R.id.guideline_practices_text)

val Fragment.guideline_violations_text: TextView
    get() = requireView().findViewById(R.id.guideline_violations_text)
