package pritavan.uz.ui

/**
 * producing is "Y" or "N"; a missing value counts as "Y" at every caller.
 */
class Modifications(
	val modification_id:String,
	val name:String,
	val price:String?,
	val producing:String?,
	val descriptions:String?,
	val options:List<String>?,
	val fuel_consumption:String?,
	val acceleration:String?,
	val transmission:String?,
	val horsepower:String?,
){
	fun toOrderModifications():OrderModifications{
		return OrderModifications(modification_id, name, fuel_consumption, acceleration, transmission, horsepower)
	}
}
