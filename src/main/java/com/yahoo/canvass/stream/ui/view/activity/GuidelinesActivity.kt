/*
 * Shows the guidelines screen: it inflates the layout and installs the toolbar as the action bar.
 * A GuidelinesFragment is added only when there is no saved state, because the fragment manager
 * restores the existing one after recreation.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.os.Bundle
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.fragment.GuidelinesFragment

class GuidelinesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.canvass_activity_guidelines)
        setSupportActionBar(findViewById(R.id.canvass_toolbar))

        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.guidelines_container, GuidelinesFragment.newInstance())
            .commit()
    }
}
