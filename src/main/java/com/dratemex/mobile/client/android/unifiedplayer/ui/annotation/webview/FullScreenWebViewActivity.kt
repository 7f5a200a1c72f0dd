/*
 * Shows a FullScreenWebView as the whole content of an activity. The URL travels in the intent
 * extra keyed by OPEN_URL. The publisher is held in a companion field, which create must set
 * before the activity starts.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherImpl

class FullScreenWebViewActivity : AppCompatActivity() {
    companion object {
        const val OPEN_URL = "link to open in this view"
        /**
         * Shared by every instance of this activity and kept after it finishes; the last create
         * call wins.
         */
        var annotationPublisherImpl: AnnotationPublisherImpl? = null

        @JvmStatic
        fun create(context: Context, openUrl: String, annotationPublisherImpl: AnnotationPublisherImpl): Intent {
            this.annotationPublisherImpl = annotationPublisherImpl
            return create(context).putExtra(OPEN_URL, openUrl)
        }

        fun create(context: Context): Intent {
            return Intent(context, FullScreenWebViewActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no publisher set, as when launched through create(context) alone, the activity
        // finishes without showing anything.
        setContentView(annotationPublisherImpl?.let {
            // Built with the activity, whose window token the page's drop-downs and dialogs need.
            FullScreenWebView(this, intent.getStringExtra(OPEN_URL), it)
        } ?: return finish())
    }
}
