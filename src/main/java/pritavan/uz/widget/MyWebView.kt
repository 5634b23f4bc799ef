package pritavan.uz.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class MyWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {

    /**
     * True when the page is scrolled to its end (content height is in CSS pixels).
     */
    fun scrolledDown() = scrollY + height >= (contentHeight * resources.displayMetrics.density).toInt() - 1
}
