/*
 * Presents replies as a full-height bottom sheet over a dimmed backdrop. start() clones the
 * caller's CanvassParams into a reply configuration, stores it in the Canvass cache and sends only
 * the returned key in the intent. onCreate suppresses the window transition and calls setup, which
 * hosts a StreamFragment for that key, slides the sheet in and fades the dim layer. Back press,
 * the back icon, a tap on the dim layer and dragging the sheet to hidden all finish with RESULT_OK
 * and no exit transition.
 */
package com.yahoo.canvass.stream.ui.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.message.Message
import com.yahoo.canvass.stream.data.service.CanvassInjector
import com.yahoo.canvass.stream.external.api.CanvassParams
import com.yahoo.canvass.stream.ui.view.enums.ScreenName
import com.yahoo.canvass.stream.ui.view.fragment.StreamFragment
import com.yahoo.canvass.stream.ui.view.widget.CanvassBottomSheetBehavior
import com.yahoo.canvass.stream.utils.KeyboardUtils
import com.yahoo.canvass.stream.utils.ThemeUtils

/**
 * Canvass activity responsible for bottom sheet view for replies.
 */
class ReplyActivity : BaseActivity() {

    /**
     * Plays the slide-out on the sheet container, and only when it ends hides the keyboard, sets
     * RESULT_OK and finishes. The zero arguments to overridePendingTransition drop the default
     * exit animation, so the slide-out is the only visible transition.
     */
    private fun dismiss() {
        val slideOutRightAnimation = AnimationUtils.loadAnimation(this, R.anim.canvass_bottom_sheet_slide_out_right)
        slideOutRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                KeyboardUtils.hideKeyboard(currentFocus)
                this@ReplyActivity.setResult(Activity.RESULT_OK)
                finish()
                overridePendingTransition(0, 0)
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        findViewById<RelativeLayout>(R.id.canvass_bottom_sheet_container).startAnimation(slideOutRightAnimation)
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated reply
     * layout.
     */
    private fun setup(intent: Intent) {
        // The back icon is tinted white in night mode and black otherwise. SRC_IN keeps the
        // drawable's shape and replaces its colour.
        val color = ContextCompat.getColor(
            this,
            if (ThemeUtils.isNightMode(this)) android.R.color.white else android.R.color.black
        )
        val slideInLeftDrawable = ContextCompat.getDrawable(this, R.drawable.canvass_ic_back)

        slideInLeftDrawable?.setColorFilter(
            PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        )
        findViewById<ImageView>(R.id.dismiss_image_view).background = slideInLeftDrawable
        findViewById<ImageView>(R.id.dismiss_image_view).setOnClickListener {
            dismiss()
        }

        // After recreation the fragment manager restores the StreamFragment, so a new one is built
        // only when none is present and existing state is not replaced.
        val existingStreamFragment = supportFragmentManager.findFragmentById(R.id.canvass_stream_fragment_container) as? StreamFragment
        if (existingStreamFragment == null) {
            // The StreamFragment receives only the key written by start(), not the params
            // themselves.
            val currentCacheKey = intent.getStringExtra(
                "canvass_cache_key"
            )
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.canvass_stream_fragment_container,
                    StreamFragment.newInstance(currentCacheKey)
                )
                .commit()
        }

        // Setting the peek height to the full display height means the collapsed sheet already
        // covers the screen. Making it hideable lets a downward drag reach STATE_HIDDEN, which the
        // callback below treats as a dismissal without the slide-out.
        val windowHeight = resources.displayMetrics.heightPixels

        val bottomSheetBehavior = CanvassBottomSheetBehavior.from(findViewById<RelativeLayout>(R.id.canvass_bottom_sheet_container))
        bottomSheetBehavior.peekHeight = windowHeight
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.setBottomSheetCallback(object : CanvassBottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // 5 is the hidden state of the bottom sheet
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    setResult(RESULT_OK)
                    finish()
                    overridePendingTransition(0, 0)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // The stream stays invisible while the container slides in and is shown in onAnimationEnd,
        // so the list appears only once the sheet is in place.
        findViewById<FrameLayout>(R.id.canvass_stream_fragment_container).visibility = View.INVISIBLE

        val slideInRightAnimation = AnimationUtils.loadAnimation(this, R.anim.canvass_bottom_sheet_slide_in_right)

        slideInRightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<FrameLayout>(R.id.canvass_stream_fragment_container).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        findViewById<RelativeLayout>(R.id.canvass_bottom_sheet_container).startAnimation(slideInRightAnimation)

        // The dim layer animates to 0.5 opacity over the slide-in time resource. A
        // ViewPropertyAnimator starts on its own, so no start call is needed.
        val alphaAnimator = findViewById<View>(R.id.canvass_dim_background).animate().alpha(FADE_IN_ALPHA)
        alphaAnimator.duration =
            resources.getInteger(R.integer.canvass_bottom_sheet_slide_in_right_time).toLong()
        findViewById<View>(R.id.canvass_dim_background).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.dismiss_image_view).setOnClickListener { dismiss() }
    }

    companion object {
        const val FADE_IN_ALPHA = 0.5f

        /**
         * Example: replying to a message whose contextId is X, with caller params that have a
         * blank contextId, yields params with replyToMessage set, edit mode on, contextId X and
         * screen REPLIES. A non-blank contextId is kept as is.
         */
        fun start(context: Context, canvassParams: CanvassParams, message: Message) {
            val intent = Intent(context, ReplyActivity::class.java)
            val newCanvassParams = CanvassParams.clone(canvassParams).apply {
                replyToMessage = message
                isEnableEditMode = true
                if (contextId.isBlank()) {
                    contextId = message.contextId
                }
                screenName = ScreenName.REPLIES
            }

            intent.putExtra("canvass_cache_key", CanvassInjector.getDaggerStreamComponent().canvassCache().put(newCanvassParams))
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() = dismiss()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero resources cancel the default enter transition because setup plays its own slide-in.
        overridePendingTransition(0, 0)
        setContentView(R.layout.canvass_activity_reply)

        setup(intent)
    }
}
