/*
 * Shows a full-screen blocker when the region check blocks the app. Its texts come from intent
 * extras set by launchForRegionBlock, and an optional "more" link opens the block URL in a custom
 * tab. The button, the back key and the link all end with finishAffinity, which closes every
 * activity of this task affinity.
 */
package com.yahoo.mobile.client.android.newsabu.blocker

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yahoo.mobile.common.util.openUriWithChromeTab
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.share.logging.Log

class BlockerActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "BlockerActivity"

        private const val KEY_DESCRIPTION = "desc"
        private const val KEY_BUTTON = "button"
        private const val KEY_MORE = "more"
        private const val KEY_URL = "url"

        /**
         * Strings are resolved from resources at launch time, and a null blockUrl is passed
         * through unchanged, which hides the "more" link.
         */
        fun launchForRegionBlock(context: Context, blockUrl: String?) {
            val intent = Intent(context, BlockerActivity::class.java)
            intent.putExtra(KEY_DESCRIPTION, context.getString(R.string.region_blocker_description))
            intent.putExtra(KEY_BUTTON, context.getString(R.string.region_blocker_button))
            intent.putExtra(KEY_MORE, context.getString(R.string.region_blocker_more))
            intent.putExtra(KEY_URL, blockUrl)
            context.startActivity(intent)
        }

        /** The "more" link: opens the URL in a custom tab, then closes the app. */
        @JvmStatic
        fun openBlockerUrl(activity: BlockerActivity, url: String, view: View?) {
            try {
                activity.openUriWithChromeTab(url)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "Found no activity to open blocker URL", e)
            } catch (e: Throwable) {
                Log.e(TAG, "Unknown error when trying to open blocker URL", e)
            }
            // This runs even when opening the URL failed, because both catches only log.
            activity.finishAffinity()
        }
    }

    override fun onBackPressed() {
        // super already finishes this activity; finishAffinity then also closes the other
        // activities of the same affinity below it.
        super.onBackPressed()
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocker)

        requireViewById<TextView>(R.id.description).text = intent.getStringExtra(KEY_DESCRIPTION)

        requireViewById<TextView>(R.id.more).also { v ->
            val url = intent.getStringExtra(KEY_URL)
            // A null or blank URL hides the link entirely, so the KEY_MORE text is never read in
            // that case.
            if (url.isNullOrBlank()) {
                v.visibility = View.GONE
            } else {
                v.visibility = View.VISIBLE
                v.text = intent.getStringExtra(KEY_MORE)
                v.setOnClickListener { view -> openBlockerUrl(this, url, view) }
            }
        }

        requireViewById<TextView>(R.id.button).also { v ->
            v.text = intent.getStringExtra(KEY_BUTTON)
            v.setOnClickListener {
                // The button does not lead anywhere else in the app; it closes the whole affinity.
                finishAffinity()
            }
        }
    }
}
