package pritavan.uz.ui.analytics

/**
 * An empty id means no filter on it.
 */
class ArgAnalytics(
	val modelId:String,
	val modificationId:String,
)
