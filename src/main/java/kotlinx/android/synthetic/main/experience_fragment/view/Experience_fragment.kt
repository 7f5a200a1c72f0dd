// Views of layout experience_fragment, looked up by id in a given view: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.experience_fragment.view

import android.view.View
import android.view.ViewStub
import com.mellabex.arsdk.R

val View.experience_scene_view_stub: ViewStub
    get() = findViewById(R.id.experience_scene_view_stub)
