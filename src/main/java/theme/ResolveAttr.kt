package theme

import android.content.Context
import android.util.TypedValue

/** The value a theme attribute resolves to in this context's theme. */
fun Context.resolveAttr(attr: Int): TypedValue {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value
}
