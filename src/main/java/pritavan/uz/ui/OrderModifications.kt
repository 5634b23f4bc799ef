/*
 * The modification details an order keeps, built by Modifications.toOrderModifications.
 */
package pritavan.uz.ui

class OrderModifications(
	val modification_id:String,
	val name:String,
	val fuel_consumption:String?,
	val acceleration:String?,
	val transmission:String?,
	val horsepower:String?,
)
