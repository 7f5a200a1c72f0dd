/*
 * Opens a comment stream for a single trending tag. start() returns without launching when the
 * params are null. Otherwise it clones them with screen TRENDING_TAG_COMMENTS, stores the clone in
 * the supplied cache and sends the key and tag as intent extras. onCreate inflates the layout, and
 * setupView hands both extras to a new StreamFragment.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.cache.CanvassCache
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment

class TrendingTagActivity : BaseActivity() {

    private fun setupView(intent: Intent) {
        val key = intent.getStringExtra("canvass_cache_key")
        // A missing tag extra becomes an empty string, whereas a missing key is passed on as null.
        val trendingTag = intent.getStringExtra("trending_tag") ?: ""
        // The fragment is added only when the container is empty, so a fragment restored after
        // recreation is reused.
        if (supportFragmentManager.findFragmentById(R.id.trending_tags_container) == null) {
            val fragment = StreamFragment.newInstance(key, trendingTag)
            supportFragmentManager.beginTransaction()
                .add(R.id.trending_tags_container, fragment)
                .commit()
        }
        setSupportActionBar(findViewById(R.id.canvass_toolbar))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.canvass_activity_trending_tags)
        setupView(intent)
    }

    companion object {

        fun start(context: Context, canvassParams: CanvassParams?, tag: String, canvassCache: CanvassCache) {
            canvassParams ?: return

            val intent = Intent(context, TrendingTagActivity::class.java)
            val newCanvassParams = CanvassParams.clone(canvassParams).apply { screenName = ScreenName.TRENDING_TAG_COMMENTS }
            intent.putExtra("canvass_cache_key", canvassCache.put(newCanvassParams))
            intent.putExtra("trending_tag", tag)
            context.startActivity(intent)
        }
    }
}
