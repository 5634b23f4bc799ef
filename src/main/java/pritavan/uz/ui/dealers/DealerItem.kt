package pritavan.uz.ui.dealers

import pritavan.uz.ui.Dealer
import pritavan.uz.ui.Region

/**
 * A null region marks the section of dealers holding stock.
 */
class DealerItem(
	val region:Region?,
	val dealers:ArrayList<Dealer>,
)
