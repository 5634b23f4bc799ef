/*
 * Builds a frame holding a car image, a loading spinner and a color name, all inflated from one
 * layout. newInstance is the only way to create it: it filters the URL, hides the spinner when no
 * URL remains, and sets the caption. The image is not fetched until loadImage is called. That call
 * shows a fallback drawable for an empty URL and otherwise loads through the picasso extension.
 */
package pritavan.uz.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import pritavan.uz.R
import pritavan.uz.common.picasso

class ColoredCarView private constructor(context: Context) : FrameLayout (context){

    internal var image: ImageView

    internal var loader: ProgressBar

    internal var colorNameText: TextView

    private var imageUrl: String? = null

    init {
        val view = View.inflate(context, R.layout.layout_image_with_loader, this)
        image = view.findViewById(R.id.image)
        loader = view.findViewById(R.id.loader)
        colorNameText = view.findViewById(R.id.color_name_text)
    }

    fun loadImage() {
        if (TextUtils.isEmpty(imageUrl))
            image.setImageResource(R.drawable.no_photo_lineup)
        else
            image.picasso(imageUrl!!,
                    errorPlaceholder = R.drawable.no_photo_lineup){
                loader.visibility = View.INVISIBLE
            }
    }

    companion object{
        fun newInstance(context: Context, url: String, colorName: String) : ColoredCarView {
            val view = ColoredCarView(context)
            // Anything that is not an http(s) link is treated as no image
            val httpUrl = if (TextUtils.isEmpty(url) || !url.startsWith("http")) "" else url
            if (httpUrl.isEmpty()) view.loader.visibility = View.INVISIBLE
            view.imageUrl = httpUrl
            view.colorNameText.text = colorName
            return view
        }
    }

}
