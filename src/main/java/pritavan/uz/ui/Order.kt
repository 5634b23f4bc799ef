package pritavan.uz.ui

/**
 * Order being placed; an empty order_id means a new order and an empty dealer_id means no dealer
 * chosen yet.
 */
class Order(
	val order_id:String,
	val filial_id:String,
	val modification_id:String,
	val color_id:String,
	var dealer_id:String,
	val producing:String?,
)
