/*
 * Stock, queue and expected date for a model, modification and colour.
 */
package pritavan.uz.ui

class Analitycs(
	val modelId:String,
	val modificationId:String,
	val colorId:String,
	val stock:String?,
	val queue:String?,
	val expect_date:String?,
)
