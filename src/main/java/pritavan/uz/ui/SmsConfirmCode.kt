/*
 * Pairs an order id with a confirm_kind code; filial_id defaults from Api.filial.
 */
package pritavan.uz.ui

import pritavan.uz.datasource.Api

class SmsConfirmCode(
	val order_id:String,
	val confirm_kind:String,
	val filial_id:String = Api.filial.filialId
){
	companion object{
		const val OFFER = "O"
		const val CANCEL = "C"
	}
}
