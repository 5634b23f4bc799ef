package pritavan.uz.ui

import com.google.android.gms.maps.model.LatLng

/**
 * lat_lng is "latitude,longitude", e.g. "41.311081,69.240562".
 */
class Dealer(
	val dealer_id:String,
	val name:String,
	val address:String?,
	val phone_number:String?,
	val lat_lng:String?,
){
	/**
	 * Parsed from lat_lng on each read; null when it is missing or malformed.
	 */
	val latLng:LatLng?
		get(){
			val parts = lat_lng?.split(",") ?: return null
			if(parts.size != 2) return null
			val lat = parts[0].trim().toDoubleOrNull() ?: return null
			val lng = parts[1].trim().toDoubleOrNull() ?: return null
			return LatLng(lat, lng)
		}

	fun hasLocation():Boolean{
		return latLng != null
	}
}
