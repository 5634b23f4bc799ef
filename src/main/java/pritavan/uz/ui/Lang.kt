/*
 * Describes a language entry by its code, name and integer icon.
 */
package pritavan.uz.ui

class Lang(
	val code:String,
	val name:String,
	val icon:Int,
)
