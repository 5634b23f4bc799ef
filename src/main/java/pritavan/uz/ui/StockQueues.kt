/*
 * Holds nullable stock, queue and expected date strings per modification and color.
 */
package pritavan.uz.ui

class StockQueues(
	val modification_id:String,
	val color_id:String,
	val stock:String?,
	val queue:String?,
	val expect_date:String?
)
