package pritavan.uz.ui

import android.graphics.Color
import android.text.TextUtils
import pritavan.uz.common.TestApi

/**
 * hex is the colour as "#RRGGBB", or null.
 */
class ModelColor(
	val color_id:String,
	val name:String,
	val hex:String?,
	val photo_sha:String?,
){
	/**
	 * A missing hex gives Color.TRANSPARENT.
	 */
	fun hexToColor():Int{
		return if(TextUtils.isEmpty(hex)) Color.TRANSPARENT else Color.parseColor(hex)
	}

	fun image():String{
		return if(!TextUtils.isEmpty(photo_sha))TestApi.IMAGE_URL+photo_sha else ""
	}
}
