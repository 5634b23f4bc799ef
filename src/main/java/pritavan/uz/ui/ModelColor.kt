package pritavan.uz.ui

import android.graphics.Color
import android.text.TextUtils
import pritavan.uz.common.TestApi

/**
 * hex is the colour as "#RRGGBB" or "RRGGBB".
 */
class ModelColor(
	val color_id:String,
	val name:String,
	val hex:String?,
	val photo_sha:String?,
){
	/**
	 * A missing or unparsable hex gives Color.TRANSPARENT.
	 */
	fun hexToColor():Int{
		val value = hex?.trim()
		if(TextUtils.isEmpty(value)) return Color.TRANSPARENT
		return try {
			Color.parseColor(if(value!!.startsWith("#")) value else "#$value")
		}catch(e:IllegalArgumentException){
			Color.TRANSPARENT
		}
	}

	fun image():String{
		return if(!TextUtils.isEmpty(photo_sha))TestApi.IMAGE_URL+photo_sha else ""
	}
}
