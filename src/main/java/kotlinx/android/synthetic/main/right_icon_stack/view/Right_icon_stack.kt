// Views of layout right_icon_stack, looked up by id in a given view: what the kotlin-android-extensions plugin generated for this import.
package kotlinx.android.synthetic.main.right_icon_stack.view

import android.view.View
import android.widget.ImageButton
import com.mellabex.arsdk.R

val View.extra_share_button: ImageButton
    get() = findViewById(R.id.extra_share_button)

val View.reset_button: ImageButton
    get() = findViewById(R.id.reset_button)

val View.fullscreen_button: ImageButton
    get() = findViewById(R.id.fullscreen_button)

val View.volume_muted_button: ImageButton
    get() = findViewById(R.id.volume_muted_button)

val View.volume_active_button: ImageButton
    get() = findViewById(R.id.volume_active_button)

val View.mic_muted_button: ImageButton
    get() = findViewById(R.id.mic_muted_button)

val View.licenses_button: ImageButton
    get() = findViewById(R.id.licenses_button)
