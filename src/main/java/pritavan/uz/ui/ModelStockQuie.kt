package pritavan.uz.ui

/**
 * Stock and queue rows of one model.
 */
class ModelStockQuie(
	val model_id:String,
	val data:List<StockQueues>,
)
