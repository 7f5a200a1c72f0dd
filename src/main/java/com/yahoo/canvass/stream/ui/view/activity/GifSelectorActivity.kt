/*
 * Hosts the GIF picker screen. onCreate inflates the layout, gives the toolbar an accessibility
 * label and installs it as the action bar. It then places a GifSelectorFragment into the
 * container.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.fragment.GifSelectorFragment

class GifSelectorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.canvass_activity_gif_selector)

        // The content description comes from formatting the generic toolbar description string
        // with the select-GIF label, so accessibility services can tell which screen this toolbar
        // belongs to.
        val toolbar = findViewById<Toolbar>(R.id.canvass_toolbar)!!.apply {
            contentDescription =
                getString(R.string.canvass_toolbar_description, getString(R.string.canvass_select_gif))
        }
        setSupportActionBar(toolbar)

        // The selector fragment is added to gif_selector_container on the first onCreate call only.
        if (savedInstanceState == null) {
            val fragment = GifSelectorFragment.newInstance()
            supportFragmentManager
                .beginTransaction()
                .add(R.id.gif_selector_container, fragment)
                .commit()
        }
    }
}
