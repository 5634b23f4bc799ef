/*
 * The stock one dealer holds, keyed by dealer_id, as text.
 */
package pritavan.uz.ui

class DealerStock(
	val dealer_id:String,
	val stock:String,
)
