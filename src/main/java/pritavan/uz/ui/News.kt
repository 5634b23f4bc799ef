package pritavan.uz.ui

/**
 * text is HTML.
 */
class News(
	val title:String,
	val text:String,
	val created_on:String,
)
