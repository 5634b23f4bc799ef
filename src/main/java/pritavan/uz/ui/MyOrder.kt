/*
 * Models one order record filled by Gson, where SerializedName maps JSON keys onto camel-case
 * properties. Most behaviour turns on two one-letter codes: kind, where C marks an order that
 * canCancel accepts and H a history entry, and state. Their concatenation selects both a localized
 * status label and a status color from app resources. The image helpers prefix stored photo values
 * with TestApi.IMAGE_URL.
 */
package pritavan.uz.ui

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import pritavan.uz.R
import pritavan.uz.common.TestApi
import pritavan.uz.common.getColor
import pritavan.uz.common.getString

class MyOrder(
	val order_id:String,
	val filial_id:String,
	val model_id:String,
	val model_name:String,
	val photo_sha:String?,
	val state:String,
	val modification: OrderModifications,
	val color: ModelColor,
	@SerializedName("interior_photos") val interior:ArrayList<String>,
	@SerializedName("exterior_photos") val exterior:ArrayList<String>,
	@SerializedName("dealer_id") val dealerId:String,
	@SerializedName("dealer_name") val dealerName:String,
	@SerializedName("queue_no") val queueNo:String?,
	@SerializedName("order_date") val orderDate:String?,
	@SerializedName("contract_code") val contractCode:String?,
	@SerializedName("code") val code:String?,
	@SerializedName("vin_code") val vin:String?,
	@SerializedName("contract_generated") val contractGenerated:String?,
	@SerializedName("contract_approved") val contractApproved:String?,
	@SerializedName("dealer_approved") val dealerApproved:String?,
	@SerializedName("expect_date") val expectDate:String?,
	@SerializedName("paid_amount") val paidAmount:String?,
	@SerializedName("remain_amount") val remainAmount:String?,
	@SerializedName("note") val cancelNote:String?,
	@SerializedName("hint") val hint:String?,
	@SerializedName("hint_class") val hint_class:String?,
	@SerializedName("feedback_rate") val feedbackRate:String?,
	@SerializedName("feedback_note") val feedbackNote:String?,
	@SerializedName("payment_amount") val paymentAmount:String?,
	val price:String?,
	val kind:String,
){
	/**
	 * Builds a placeholder around only a modification and a color; every other string, kind and
	 * state included, is empty, so status() gives the unknown label, canCancel() is false and
	 * image() returns "".
	 */
	constructor(modification: OrderModifications, color: ModelColor):this("","","","",
		"","",modification,color,ArrayList(),ArrayList(),"","","","","",
		"","","","","","","","","","","","","","","","")

	fun canCancel():Boolean{
		return "C" == kind
	}
	fun isHistory():Boolean{
		return kind == "H"
	}
	fun isDraft():Boolean{
		return state == "D"
	}
	/**
	 * Compares the joined codes, so kind "H" with state "A" matches, as would any other split of
	 * the same letters.
	 */
	fun isArchived():Boolean{
		return kind+state == "HA"
	}
	/**
	 * Looks up the joined kind+state, e.g. kind "C" and state "Q" give "CQ" and the queued label;
	 * unlisted pairs get the unknown label, and an exception from getString yields "".
	 */
	fun status():String{
		return try {
			when (kind + state) {
				"CD" -> getString(R.string.order_draft)
				"CN" -> getString(R.string.order_new)
				"CQ" -> getString(R.string.order_queued)
				"CR" -> getString(R.string.order_reserved)
				"CP" -> getString(R.string.order_planed)
				"CW" -> getString(R.string.order_waiting)
				"CT" -> getString(R.string.order_on_way)
				"CA" -> getString(R.string.order_Arrived)
				"CB" -> getString(R.string.order_binding)
				"CC" -> getString(R.string.order_complete)
				"HC" -> getString(R.string.order_canceled)
				"HA" -> getString(R.string.order_archived)
				else -> getString(R.string.unknown)
			}
		}catch(e:Exception){""}
	}
	/**
	 * Uses the same kind+state key as status(); unlisted pairs and exceptions both fall back to
	 * order_default.
	 */
	fun statusColor():Int{
		return try
		{
			when (kind + state) {
				"CD" -> getColor(R.color.order_draft)
				"CN" -> getColor(R.color.order_new)
				"CQ" -> getColor(R.color.order_queued)
				"CR" -> getColor(R.color.order_ready)
				"CP" -> getColor(R.color.order_planned)
				"CW" -> getColor(R.color.order_waiting)
				"CT" -> getColor(R.color.order_on_way)
				"CA" -> getColor(R.color.order_arrived)
				"CB" -> getColor(R.color.order_binding)
				"CC" -> getColor(R.color.order_complete)
				"HC" -> getColor(R.color.order_canceled)
				"HA" -> getColor(R.color.order_archived)
				else -> getColor(R.color.order_default)
			}
		}catch(e:Exception){
			getColor(R.color.order_default)
		}
	}
	fun image():String{
		// A null or empty photo_sha gives "" rather than the bare base URL.
		return if(!TextUtils.isEmpty(photo_sha))TestApi.IMAGE_URL+photo_sha else ""
	}
	/**
	 * Returns a new list with each interior entry prefixed by TestApi.IMAGE_URL, keeping order and
	 * leaving interior itself unchanged.
	 */
	fun mapInterior():ArrayList<String>{
		return interior.map{

			TestApi.IMAGE_URL + it
		}.toCollection(ArrayList())
	}
	/**
	 * Same prefixing as mapInterior, applied to the exterior entries.
	 */
	fun mapExterior():ArrayList<String>{
		return exterior.map{
			TestApi.IMAGE_URL + it
		}.toCollection(ArrayList())
	}
}
