/*
 * A filial as Gson reads it; image builds its photo URL.
 */
package pritavan.uz.ui

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import pritavan.uz.common.TestApi

/**
 * state "A" marks an active filial.
 */
class Filial(
	@SerializedName("filial_id") val filialId:String,
	val state:String,
	val photo_sha:String?,
){
	fun image():String{
		// A null or empty photo_sha gives "" rather than the bare IMAGE_URL.
		return if(!TextUtils.isEmpty(photo_sha))TestApi.IMAGE_URL+photo_sha else ""
	}
}
