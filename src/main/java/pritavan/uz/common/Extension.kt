/*
 * Gives global access to the Retrofit services, simple list helpers and a Picasso image loader
 * with a disk cache. picasso() looks for a cached file named from the url's sha and width query
 * parameters, and loads that file instead of the url when it exists. After a network load
 * succeeds, writeFile stores the shown bitmap as PNG on a background thread, so later loads find
 * it.
 */
package pritavan.uz.common

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import pritavan.uz.AvtoApp
import pritavan.uz.R

/**
 * Both accessors throw if called before AvtoApp.onCreate.
 */
fun api() = AvtoApp.api!!

fun uzavtoApi() = AvtoApp.testApi!!

/**
 * Left fold: listOf(1, 2, 3).reduceMy(0) { a, e -> a + e } gives 6; an empty list returns acc
 * unchanged.
 */
fun <R, E> List<E>.reduceMy(acc: R, operator: (R, E) -> R): R {
    var accumulator: R = acc
    for (element in this) accumulator = operator(accumulator, element)
    return accumulator
}

/**
 * Uses find, so a null element that matches the predicate still yields false.
 */
fun <E> List<E>.containsMy(operator: (E) -> Boolean): Boolean {
    return find(operator) != null
}

fun ImageView.picasso(
        url: String,
        centerCrop: Boolean = false,
        fitCenter: Boolean = false,
        @DrawableRes placeholder: Int = -1,
        @DrawableRes errorPlaceholder: Int = -1,
        error: ((Exception) -> Unit)? = null,
        always: (() -> Unit)? = null
) {
    picasso(url, this, centerCrop, fitCenter, placeholder, errorPlaceholder, error, always)
}

fun picasso(
        url: String,
        imageView: ImageView,
        centerCrop: Boolean = false,
        fitCenter: Boolean = false,
        @DrawableRes placeholder: Int = -1,
        @DrawableRes errorPlaceholder: Int = -1,
        error: ((Exception) -> Unit)? = null,
        always: (() -> Unit)? = null
) {
    if (TextUtils.isEmpty(url)) {
        // With an empty url, errorPlaceholder wins over placeholder, then R.drawable.empty; always
        // runs, and no Picasso request or callback happens.
        val img = if (errorPlaceholder != -1) errorPlaceholder else if (placeholder != -1) placeholder else R.drawable.empty
        imageView.setImageResource(img)
        always?.invoke()
        return
    }

    var file: File? = null
    // Clears any earlier image, so a reused view never briefly shows the wrong picture.
    imageView.setImageResource(R.drawable.empty)
    val uri = Uri.parse(url)

    val sha = uri.getQueryParameter("sha")
    if (!TextUtils.isEmpty(sha)) {
        val width = uri.getQueryParameter("width")
        val cacheDir = imageView.context.externalCacheDir
        val dir = File(cacheDir, "cache_image")
        // For sha=abc and width=300 the name is "abc:300.s5img"; the cached file is used only if
        // both the directory and the file already exist.
        if (dir.exists()) {
            file = File(dir, "$sha:$width.s5img")
            if (!file.exists()) file = null
        }
    }

    var path = file?.absolutePath ?: url
    // A cached absolute path gets the "file:" prefix so Picasso reads it from disk; any other url
    // not starting with "http" is prefixed too.
    if (!path.startsWith("http")) path = "file:$path"

    val creator = Picasso.get()
            .load(path)
            .memoryPolicy(MemoryPolicy.NO_CACHE)

    if (placeholder != -1) creator.placeholder(placeholder)
    if (errorPlaceholder != -1) creator.error(errorPlaceholder)
    // centerCrop takes precedence when both flags are set.
    if (centerCrop) creator.centerCrop()
    else if (fitCenter) creator.fit()

    creator.into(imageView, object : Callback {
        override fun onSuccess() {
            try {
                always?.invoke()

                val drawable = imageView.drawable
                // Only network loads (file == null) are written to disk, and only when the view
                // holds a BitmapDrawable.
                if (file == null && drawable is BitmapDrawable) writeFile(uri, drawable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onError(ex: Exception?) {
            try {
                // error runs only for a non-null exception, while always runs in finally in every
                // case.
                if (ex != null) {
                    error?.invoke(ex)
                    ex.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    always?.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    })
}

private fun writeFile(uri: Uri, drawable: BitmapDrawable) {
    val sha = uri.getQueryParameter("sha")
    var width: String? = null
    if (!TextUtils.isEmpty(sha)) width = uri.getQueryParameter("width")

    val dir = File(AvtoApp.getInstance().externalCacheDir, "cache_image")
    if (!dir.exists()) dir.mkdirs()
    // Uses the same name pattern as the lookup in picasso(), so the next load with these
    // parameters finds this file.
    val file = File(dir, "$sha:$width.s5img")
    // PNG compression runs off the calling thread; IO failures are only printed.
    Thread(Runnable {
        try {
            file.createNewFile()
            val fOut = FileOutputStream(file)
            drawable.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }).start()
}
