/*
 * Turns a drawable resource into a BitmapDescriptor for Google Maps markers by drawing it onto a
 * new bitmap.
 */
package pritavan.uz.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object MapUtils {

    /**
     * Draws the (vector) drawable at its intrinsic size, for a map marker icon.
     */
    fun vectorToBitmap(context: Context, @DrawableRes resId: Int): BitmapDescriptor {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        // A drawable without an intrinsic size, such as a plain colour, reports -1, and
        // createBitmap then throws because width and height must be positive.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
