package pritavan.uz.ui.dealers

import pritavan.uz.ui.DealerStock
import pritavan.uz.ui.Filial
import pritavan.uz.ui.Order

/**
 * With an order the dealer screens pick a dealer for it; a non-empty regionId limits them to that
 * region (and makes the region list hand a pick back).
 */
class ArgDealer(
	val title:String,
	val filial:Filial,
	val regionId:String? = null,
	val order:Order? = null,
	val dealerStock:List<DealerStock>? = null,
)
