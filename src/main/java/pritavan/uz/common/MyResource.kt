/*
 * Resolves strings, drawables and colors through AvtoApp.getInstance(), so callers need no Context
 * of their own. Colors are read through ContextCompat, while drawables use the Context method
 * directly.
 */
package pritavan.uz.common

import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat

import pritavan.uz.AvtoApp

fun getString(resId: Int): String {
    return AvtoApp.getInstance().getString(resId)
}

fun getString(resId: Int, vararg args: Any): String {
    return AvtoApp.getInstance().getString(resId, *args)
}

fun getDrawable(resId: Int): Drawable {
    return AvtoApp.getInstance().getDrawable(resId)
}

fun getColor(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(AvtoApp.getInstance(), resId)
}
