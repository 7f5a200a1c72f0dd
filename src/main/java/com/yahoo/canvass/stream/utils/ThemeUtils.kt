package com.yahoo.canvass.stream.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.yahoo.canvass.R
import com.yahoo.canvass.api.CustomTheme
import com.yahoo.canvass.stream.data.service.CanvassInjector

/**
 * Every getter follows one rule. With no custom theme, or a custom value of 0, it uses the
 * built-in resource. Otherwise it passes the custom value to ContextCompat as a resource id. 0 is
 * never a valid Android resource id, so it acts as "not set".
 */
object ThemeUtils {
    /**
     * Custom theme of the current stream component, if any
     * @return CustomTheme
     */
    private val customTheme: CustomTheme?
        get() = CanvassInjector.getDaggerStreamComponent()?.customTheme()

    /**
     * Get compose background color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getComposeBackgroundColor(context: Context) =
        if (customTheme != null && customTheme?.composeBackgroundColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_compose_background
        ) else ContextCompat.getColor(
            context,
            customTheme?.composeBackgroundColor
                ?: R.color.canvass_compose_background
        )

    /**
     * Get card background color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getCardBackgroundColor(context: Context) =
        if (customTheme != null && customTheme?.cardBackgroundColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_card_background
        ) else ContextCompat.getColor(
            context,
            customTheme?.cardBackgroundColor
                ?: R.color.canvass_card_background
        )

    /**
     * Check if night mode
     * @param context
     * @return true for night mode otherwise false
     */
    fun isNightMode(context: Context): Boolean {
        // Masking keeps only the night bits. UI_MODE_NIGHT_UNDEFINED and UI_MODE_NIGHT_NO both
        // count as not night.
        val currentNightMode =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Get status bar color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getStatusBarColor(context: Context) =
        if (customTheme != null && customTheme?.statusBarColor == 0) ContextCompat.getColor(
            context,
            android.R.color.black
        ) else ContextCompat.getColor(
            context,
            customTheme?.statusBarColor
                ?: android.R.color.black
        )

    /**
     * Get carousel text color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getCarouselMoreTextColor(context: Context) =
        if (customTheme != null && customTheme?.carouselMoreTextColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_carousel_more_text_color
        ) else ContextCompat.getColor(
            context,
            customTheme?.carouselMoreTextColor
                ?: R.color.canvass_carousel_more_text_color
        )

    /**
     * Get primary text color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getPrimaryTextColor(context: Context) =
        if (customTheme != null && customTheme?.primaryTextColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_text_color
        ) else ContextCompat.getColor(
            context,
            customTheme?.primaryTextColor
                ?: R.color.canvass_text_color
        )

    /**
     * Get secondary text color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getSecondaryTextColor(context: Context) =
        if (customTheme != null && customTheme?.secondaryTextColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_creation_time
        ) else ContextCompat.getColor(
            context,
            customTheme?.secondaryTextColor
                ?: R.color.canvass_creation_time
        )

    /**
     * Get divider color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getDividerColor(context: Context) =
        if (customTheme != null && customTheme?.dividerColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_divider
        ) else ContextCompat.getColor(
            context,
            customTheme?.dividerColor
                ?: R.color.canvass_divider
        )

    /**
     * Get upvote icon
     * @param context
     * @return Drawable
     */
    fun getUpVoteIcon(context: Context): Drawable? =
        if (customTheme != null && customTheme?.upVoteIconResource == 0) ContextCompat.getDrawable(
            context,
            R.drawable.canvass_thumbs_up
        ) else ContextCompat.getDrawable(
            context,
            customTheme?.upVoteIconResource ?: R.drawable.canvass_thumbs_up
        )

    /**
     * Get downvote icon
     * @param context
     * @return Drawable
     */
    fun getDownVoteIcon(context: Context): Drawable? =
        if (customTheme != null && customTheme?.downVoteIconResource == 0) ContextCompat.getDrawable(
            context,
            R.drawable.canvass_thumbs_down
        ) else ContextCompat.getDrawable(
            context,
            customTheme?.downVoteIconResource
                ?: R.drawable.canvass_thumbs_down
        )

    /**
     * Get reply icon
     * @param context
     * @return Drawable
     */
    fun getReplyIcon(context: Context): Drawable? =
        if (customTheme != null && customTheme?.replyIconResource == 0) ContextCompat.getDrawable(
            context,
            R.drawable.canvass_reply
        ) else ContextCompat.getDrawable(
        context,
        customTheme?.replyIconResource
            ?: R.drawable.canvass_reply
    )

    /**
     * Get view newer replies text color
     * @param context
     * @return int color
     */
    @ColorInt
    fun getViewNewerRepliesTextColor(context: Context) =
        if (customTheme != null && customTheme?.viewNewerRepliesTextColor == 0) ContextCompat.getColor(
            context,
            R.color.canvass_view_newer_replies
        ) else ContextCompat.getColor(
            context,
            customTheme?.viewNewerRepliesTextColor
                ?: R.color.canvass_view_newer_replies
        )

    /**
     * Get loader gif based on night mode
     * @param context
     * @return drawable
     */
    @DrawableRes
    fun getLoaderGif(context: Context) =
        if (isNightMode(context)) R.drawable.canvass_new_reactions_loader_white else R.drawable.canvass_new_reactions_loader_black
}
