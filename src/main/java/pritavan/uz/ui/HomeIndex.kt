/*
 * Pairs a title and integer icon with a no-argument callback, command.
 */
package pritavan.uz.ui

class HomeIndex(
	val title:String,
	val icon:Int,
	val command:()->Unit,
)
