/*
 * Extension shortcuts that find child views by id, set text from strings or string resources,
 * switch visibility, and build an image viewer from a Fragment. The text setters find the view,
 * assign the text and return the TextView so calls can chain. The resource overloads resolve text
 * through getString from MyResource.
 */
package pritavan.uz.common

import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.stfalcon.frescoimageviewer.ImageViewer

import pritavan.uz.R
import pritavan.uz.ui.HomeActivity

fun Fragment.homeActivity(): HomeActivity {
    // Throws if the fragment has no activity or its activity is not a HomeActivity.
    return activity as HomeActivity
}

fun <E : View> View.id(resId: Int): E {
    return findViewById<E>(resId)
}

fun View.view(resId: Int): View {
    return findViewById<View>(resId)
}

fun View.textView(resId: Int): TextView {
    return findViewById<TextView>(resId)
}

fun View.imageView(resId: Int): ImageView {
    return findViewById<ImageView>(resId)
}

fun View.recyclerView(resId: Int): RecyclerView {
    return findViewById<RecyclerView>(resId)
}

fun View.textView(@IdRes resId: Int, text: String): TextView {
    // The cast selects the CharSequence overload, because without it this call would resolve back
    // to itself.
    return textView(resId, text as CharSequence)
}

fun View.textView(@IdRes resId: Int, text: CharSequence): TextView {
    val textView = textView(resId)
    textView.text = text
    return textView
}

fun View.textView(@IdRes resId: Int, @StringRes strResId: Int): TextView {
    val textView = textView(resId)
    textView.text = getString(strResId)
    return textView
}

fun View.textView(@IdRes resId: Int, @StringRes strResId: Int, vararg args: Any): TextView {
    val textView = textView(resId)
    textView.text = getString(strResId, *args)
    return textView
}

fun View.invisible() {
    // INVISIBLE keeps the view's space in the layout, unlike gone below.
    this.visibility = View.INVISIBLE
}

fun View.invisible(resId: Int) {
    id<View>(resId).invisible()
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun View.visible(resId: Int) {
    id<View>(resId).visible()
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.gone(resId: Int) {
    id<View>(resId).gone()
}

fun Fragment.imageViewer(
        items: List<String>,
        progressImage: Int = R.drawable.ravon_loader_white,
        shouldHide: Boolean = false
): ImageViewer.Builder<Any> {
    val builder = GenericDraweeHierarchyBuilder
            .newInstance(resources)
            .setProgressBarImage(progressImage)
    // Each image in items shows progressImage as its progress bar while it loads.
    return ImageViewer.Builder<Any>(context, items)
            .setCustomDraweeHierarchyBuilder(builder)
            .hideStatusBar(shouldHide)
}
