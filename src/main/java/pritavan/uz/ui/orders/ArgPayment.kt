package pritavan.uz.ui.orders

/**
 * paymentAmount is the plain number, without group separators.
 */
class ArgPayment(
	val orderId:String,
	val paymentAmount:String,
)
