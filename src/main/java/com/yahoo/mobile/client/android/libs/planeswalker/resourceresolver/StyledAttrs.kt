/*
 * Reads values of attributes from the context's theme. Every getter goes through one private
 * helper that resolves the attribute or throws, then reads the resolved TypedValue's data or
 * string. The id getters turn off reference resolution, so data holds the referenced resource id
 * rather than the final value. The drawable getter loads that id through ContextCompat.
 */
package com.yahoo.mobile.client.android.libs.planeswalker.resourceresolver

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat

class StyledAttrs(private val context: Context) {

    /**
     * 新建一个 TypedArray。使用完毕后，TypedArray.recycle()
     */
    fun getAttributes(@StyleRes fromStyleId: Int, @StyleableRes includeAttrs: IntArray): TypedArray =
        context.obtainStyledAttributes(fromStyleId, includeAttrs)

    /**
     * Any nonzero data counts as true.
     */
    fun getBoolean(@AttrRes attrId: Int): Boolean =
        resolveAttributeOrThrow(attrId).data != 0

    @ColorInt
    fun getColor(@AttrRes attrId: Int): Int =
        resolveAttributeOrThrow(attrId).data

    @ColorRes
    fun getColorRes(@AttrRes attrId: Int): Int =
        getResourceId(attrId)
    fun getDrawable(@AttrRes attrId: Int): Drawable? =
        ContextCompat.getDrawable(context, getDrawableRes(attrId))

    @DrawableRes
    fun getDrawableRes(@AttrRes attrId: Int): Int =
        getResourceId(attrId)

    fun getInt(@AttrRes attrId: Int): Int =
        resolveAttributeOrThrow(attrId).data

    /**
     * With resolveRefs false, an attribute that points at a resource reference comes back as that
     * reference, so data is the resource id and not the color or drawable behind it.
     */
    fun getResourceId(@AttrRes attrId: Int): Int =
        resolveAttributeOrThrow(attrId, resolveRefs = false).data

    fun getString(@AttrRes attrId: Int): CharSequence =
        resolveAttributeOrThrow(attrId).string

    private fun resolveAttributeOrThrow(@AttrRes attrId: Int, resolveRefs: Boolean = true): TypedValue =
        TypedValue().also {
            if (!context.theme.resolveAttribute(attrId, it, resolveRefs)) {
                // error throws IllegalStateException naming the numeric attribute id.
                error("Can't resolve $attrId from the context")
            }
        }
}
