/*
 * Hosts the comment stream in a bottom sheet that slides up over a dimmed background and closes
 * the activity when hidden. onCreate turns off the window transition and calls setup, which
 * attaches a StreamFragment built from the intent's cache key, sizes the sheet and starts the
 * entry animations. Back presses and taps on the dim area only move the sheet to the hidden state.
 * The sheet callback then hides the keyboard, clears the dim and finishes with no exit animation.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment
import com.yahoo.canvass.stream.ui.view.widget.CanvassBottomSheetBehavior
import com.yahoo.canvass.stream.utils.KeyboardUtils

open class CanvassActivity : BaseActivity() {

    companion object {
        const val FADE_IN_ALPHA = 0.6f
        const val ROOT_FRAGMENT_TAG = "rootFragmentTag"
    }

    /**
     * Assigned in setup, so anything reading it must run after onCreate.
     */
    private lateinit var bottomSheetBehavior: CanvassBottomSheetBehavior<View>

    private fun setup(intent: Intent) {
        var canvassFragment = supportFragmentManager.findFragmentById(R.id.canvass_stream_fragment_container)

        // A StreamFragment already in the container, as restored after recreation, is kept, so the
        // stream is not added twice.
        if (canvassFragment !is StreamFragment) {
            val cacheKey = intent.getStringExtra("canvass_cache_key")
            supportFragmentManager.beginTransaction()
                    .replace(R.id.canvass_stream_fragment_container, StreamFragment.newInstance(cacheKey), ROOT_FRAGMENT_TAG)
                    .commit()
        }

        val displayMetrics = getResources().getDisplayMetrics()
        val height = displayMetrics.heightPixels

        bottomSheetBehavior = CanvassBottomSheetBehavior.from(findViewById<LinearLayout>(R.id.canvass_bottom_sheet_container))
        // Peeking at the full screen height opens the sheet at full height; hideable is required
        // for STATE_HIDDEN to be reachable.
        bottomSheetBehavior.peekHeight = height
        bottomSheetBehavior.isHideable = true

        bottomSheetBehavior.setBottomSheetCallback(object : CanvassBottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // 5: bottom sheet hidden
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        KeyboardUtils.hideKeyboard(currentFocus)
                        findViewById<View>(R.id.canvass_dim_background).alpha = 0f
                        finish()
                        overridePendingTransition(0, 0)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // The fragment container stays hidden until the slide-in animation ends, so its content
        // appears only once the sheet is in place.
        findViewById<FrameLayout>(R.id.canvass_stream_fragment_container).visibility = View.INVISIBLE

        val anim = AnimationUtils.loadAnimation(this, R.anim.canvass_bottom_sheet_slide_in_bottom)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<FrameLayout>(R.id.canvass_stream_fragment_container).visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        findViewById<LinearLayout>(R.id.canvass_bottom_sheet_container).startAnimation(anim)
        val animate = findViewById<View>(R.id.canvass_dim_background).animate().alpha(FADE_IN_ALPHA)
        // The dim fade to FADE_IN_ALPHA uses the same duration resource as the slide-in.
        animate.duration = getResources().getInteger(R.integer.canvass_bottom_sheet_slide_in_bottom_time).toLong()
        findViewById<View>(R.id.canvass_dim_background).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * super is not called; closing goes through the hidden state so the sheet callback does the
     * cleanup.
     */
    override fun onBackPressed() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Zero animations suppress the window enter transition; the sheet animates itself in
        // setup.
        overridePendingTransition(0, 0)
        setContentView(R.layout.canvass_activity_canvass)
        val intent = getIntent()
        setup(intent)
    }
}
