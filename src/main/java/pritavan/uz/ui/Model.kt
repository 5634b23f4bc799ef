/*
 * A car model as Gson reads it, with its modifications, colours and photo hashes. Its methods turn
 * the hashes into URLs under TestApi.IMAGE_URL and find the lowest price.
 */
package pritavan.uz.ui

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import pritavan.uz.common.TestApi

class Model(
	val model_id:String,
	val name:String,
	val short_text:String?,
	val photo_sha:String?,
	val modifications:List<Modifications>,
	val colors:List<ModelColor>,
	@SerializedName("interior_photos") val interior:List<String>,
	@SerializedName("exterior_photos") val exterior:List<String>,
){
	fun image():String{
		return if(!TextUtils.isEmpty(photo_sha))TestApi.IMAGE_URL+photo_sha else ""
	}

	/**
	 * The lowest modification price, unformatted ("" when none parses as a number); the list shows
	 * it as "from".
	 */
	fun price():String{
		// Prices are compared as BigDecimal, not as text, so "900" ranks below "1000". The result
		// is the original price, trimmed: " 1000 " and "900" give "900".
		return modifications.mapNotNull { it.price }
			.filter { it.trim().toBigDecimalOrNull() != null }
			.minByOrNull { it.trim().toBigDecimal() }
			?.trim() ?: ""
	}

	fun mapInterior():ArrayList<String>{
		return interior.map{ TestApi.IMAGE_URL + it }.toCollection(ArrayList())
	}

	fun mapExterior():ArrayList<String>{
		return exterior.map{ TestApi.IMAGE_URL + it }.toCollection(ArrayList())
	}
}
