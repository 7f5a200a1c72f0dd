/*
 * Shows the contact-info screen with a status bar tinted through FujiUiUtils and a framework
 * action bar built in code. onCreate sets the layout before initActionBar runs. initActionBar
 * paints a gradient background, hides the built-in title and installs an inflated custom view
 * whose menu_back view calls onBackPressed. Any options item instead finishes the activity.
 */
package com.yahoo.mobile.client.android.newsabu.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.common.util.FujiUiUtils

class ContactInfoActivity : FragmentActivity() {
    /**
     * Set only inside initActionBar when actionBar is non-null; if there is no action bar it stays
     * uninitialized, and reading it would throw.
     */
    private lateinit var actionBarTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_info)
        FujiUiUtils.setStatusBarColor(this, window, R.color.yahoo_color_statusbar)
        initActionBar()
    }

    private fun initActionBar() {
        // actionBar is the framework bar and is null under a theme without one; in that case the
        // whole setup is skipped.
        actionBar?.let {
            it.elevation = resources.getDimensionPixelSize(R.dimen.header_elevation).toFloat()
            it.setBackgroundDrawable(
                FujiUiUtils.getGradientDrawable(
                    ContextCompat.getColor(this, R.color.bg_actionbar_setting_start),
                    ContextCompat.getColor(this, R.color.bg_actionbar_setting_end)
                )
            )
            it.setIcon(R.drawable.ic_fuji_back)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
            it.setDisplayShowCustomEnabled(true)

            val actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_contact_us, null)
            actionBarTitle = actionBarView.findViewById(R.id.menu_back)
            actionBarTitle.setOnClickListener { onBackPressed() }
            it.setCustomView(actionBarView)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }
}
