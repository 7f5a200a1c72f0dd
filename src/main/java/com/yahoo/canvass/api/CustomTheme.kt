/*
 * Holds the colours, icons, theme, night mode and toolbar drawable settings for a custom look.
 * Callers chain Builder setters, each of which stores one value and returns the same Builder, then
 * call build(). Each CustomTheme property reads the matching Builder field once, when the object
 * is constructed. Any value never set stays 0, nightMode starts as MODE_NIGHT_UNSPECIFIED, and
 * every property stays mutable after the theme is built.
 */
package com.yahoo.canvass.api

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.NightMode

/**
 * Properties are copied from the builder at construction, so changing the Builder afterwards does
 * not affect themes that were already built.
 */
class CustomTheme (builder: Builder) {
    /**
     * Only the reference is copied, so the theme and the builder share the same Drawable instance,
     * and changes to its state show up in both.
     */
    var toolbarDrawable: Drawable? = builder.toolbarDrawable
    var statusBarColor = builder.statusBarColor
    var primaryTextColor = builder.primaryTextColor
    var secondaryTextColor = builder.secondaryTextColor
    var cardBackgroundColor = builder.cardBackgroundColor
    var composeBackgroundColor = builder.composeBackgroundColor
    var dividerColor = builder.dividerColor
    var viewNewerRepliesTextColor = builder.viewNewerRepliesTextColor
    var activityTheme = builder.activityTheme
    @NightMode
    var nightMode = builder.nightMode
    var replyIconResource = builder.replyIconResource
    var upVoteIconResource = builder.upVoteIconResource
    var downVoteIconResource = builder.downVoteIconResource
    var carouselMoreTextColor = builder.carouselMoreTextColor

    /**
     * Every setter returns this, so calls can be chained in any order, and setting a value again
     * overwrites the earlier one.
     */
    class Builder {
        internal var toolbarDrawable: Drawable? = null
        /**
         * The Int fields keep 0 until their setter is called, and build() passes that 0 to the
         * theme unchanged.
         */
        internal var statusBarColor = 0
        internal var primaryTextColor = 0
        internal var secondaryTextColor = 0
        internal var cardBackgroundColor = 0
        internal var composeBackgroundColor = 0
        internal var dividerColor = 0
        internal var viewNewerRepliesTextColor = 0
        internal var activityTheme = 0
        internal var replyIconResource = 0
        internal var upVoteIconResource = 0
        internal var downVoteIconResource = 0
        internal var carouselMoreTextColor = 0
        @NightMode
        internal var nightMode = AppCompatDelegate.MODE_NIGHT_UNSPECIFIED

        fun activityTheme(@StyleRes activityTheme: Int): Builder {
            this.activityTheme = activityTheme
            return this
        }

        /**
         * Each call makes a new, independent CustomTheme from the builder's current values, so one
         * Builder can produce several themes.
         */
        fun build(): CustomTheme = CustomTheme(this)

        fun cardBackgroundColor(@ColorRes cardBackgroundColor: Int): Builder {
            this.cardBackgroundColor = cardBackgroundColor
            return this
        }

        fun carouselMoreTextColor(@ColorRes carouselMoreTextColor: Int): Builder {
            this.carouselMoreTextColor = carouselMoreTextColor
            return this
        }

        fun composeBackgroundColor(@ColorRes composeBackgroundColor: Int): Builder {
            this.composeBackgroundColor = composeBackgroundColor
            return this
        }

        fun dividerColor(@ColorRes dividerColor: Int): Builder {
            this.dividerColor = dividerColor
            return this
        }

        fun downVoteIconResource(@DrawableRes downVoteIconResource: Int): Builder {
            this.downVoteIconResource = downVoteIconResource
            return this
        }

        fun nightMode(@NightMode nightMode: Int): Builder {
            this.nightMode = nightMode
            return this
        }

        fun primaryTextColor(@ColorRes primaryTextColor: Int): Builder {
            this.primaryTextColor = primaryTextColor
            return this
        }

        fun replyIconResource(@DrawableRes replyIconResource: Int): Builder {
            this.replyIconResource = replyIconResource
            return this
        }

        fun secondaryTextColor(@ColorRes secondaryTextColor: Int): Builder {
            this.secondaryTextColor = secondaryTextColor
            return this
        }

        fun statusBarColor(@ColorRes statusBarColor: Int): Builder {
            this.statusBarColor = statusBarColor
            return this
        }

        /**
         * Passing null clears a drawable that was set earlier.
         */
        fun toolbarDrawable(toolbarDrawable: Drawable?): Builder {
            this.toolbarDrawable = toolbarDrawable
            return this
        }

        fun upVoteIconResource(@DrawableRes upVoteIconResource: Int): Builder {
            this.upVoteIconResource = upVoteIconResource
            return this
        }

        fun viewNewerRepliesTextColor(@ColorRes viewNewerRepliesTextColor: Int): Builder {
            this.viewNewerRepliesTextColor = viewNewerRepliesTextColor
            return this
        }
    }
}
